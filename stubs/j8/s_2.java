// Stand-in for the VK SDK (com.vk:android-sdk-core, not on Maven Central; scrambled names as the callers use them): VKHttpPostCall (a file upload) and its builder.
package j8;

import android.net.Uri;

public class s_2 {
    public final String url;
    public final String partName;
    public final Uri fileUri;
    public final String fileName;

    s_2(a_2 builder) {
        url = builder.url;
        partName = builder.partName;
        fileUri = builder.fileUri;
        fileName = builder.fileName;
    }

    public static class a_2 {
        private String url;
        private String partName;
        private Uri fileUri;
        private String fileName;

        public a_2 k(String url) {
            this.url = url;
            return this;
        }

        public a_2 a(String partName, Uri fileUri, String fileName) {
            this.partName = partName;
            this.fileUri = fileUri;
            this.fileName = fileName;
            return this;
        }

        public a_2 j(long timeoutMs) {
            return this;
        }

        public a_2 i(int retryCount) {
            return this;
        }

        public s_2 b() {
            return new s_2(this);
        }
    }
}
