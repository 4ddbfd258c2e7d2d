// Stand-in for the VK SDK (com.vk:android-sdk-core, not on Maven Central; scrambled names as the callers use them): VKApiCallback.
package j8;

public interface i_2 {
    void success(Object result);

    void fail(Exception e);
}
