// Stand-in for the VK SDK (com.vk:android-sdk-core, not on Maven Central; scrambled names as the callers use them): VKScope, the permissions a login asks for.
package k8;

public enum f_2 {
    FRIENDS, PHOTOS, WALL, EMAIL, OFFLINE
}
