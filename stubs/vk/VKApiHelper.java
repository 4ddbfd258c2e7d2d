// Stand-in for the VK SDK (com.vk:android-sdk-core, not on Maven Central; scrambled names as the callers use them): VK.initialize.
package vk;

import android.content.Context;

public class VKApiHelper {
    public static volatile Context context;

    public static void initialize(Context appContext) {
        context = appContext;
    }
}
