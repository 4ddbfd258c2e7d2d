// Stand-in for the VK SDK (com.vk:android-sdk-core, not on Maven Central; scrambled names as the callers use them): VKApiConfig; r() is the API version.
package j8;

public class l_2 {
    public String r() {
        return "5.131";
    }
}
