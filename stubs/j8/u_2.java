// Stand-in for the VK SDK (com.vk:android-sdk-core, not on Maven Central; scrambled names as the callers use them): VKMethodCall and its builder.
package j8;

import java.util.LinkedHashMap;
import java.util.Map;

public class u_2 {
    public final String method;
    public final String version;
    public final Map<String, String> args;

    u_2(a_2 builder) {
        method = builder.method;
        version = builder.version;
        args = new LinkedHashMap<>(builder.args);
    }

    public static class a_2 {
        private String method;
        private String version;
        private final Map<String, String> args = new LinkedHashMap<>();

        public a_2 o(String method) {
            this.method = method;
            return this;
        }

        public a_2 q(String version) {
            this.version = version;
            return this;
        }

        public a_2 b(String key, String value) {
            args.put(key, value);
            return this;
        }

        public u_2 d() {
            return new u_2(this);
        }
    }
}
