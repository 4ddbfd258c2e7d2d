// Stand-in for the VK SDK (com.vk:android-sdk-core, not on Maven Central; scrambled names as the callers use them): VKAuthCallback.
package k8;

import com.vk.api.sdk.exceptions.VKAuthException;

public interface b_2 {
    void onLogin(a_2 token);

    void onLoginFailed(VKAuthException authException);
}
