// Stand-in for the VK SDK (com.vk:android-sdk-core, not on Maven Central; scrambled names as the callers use them): VKApiResponseParser.
package j8;

public interface o_2<T> {
    T parse(String response);
}
