/*
 * Remembers the first deep link URI this process receives and forwards every new intent to native
 * code.
 */
package com.dx.deeplink;

import android.content.Intent;

public class DeepLinkLibrary {
    private static String mLaunchDeepLink;

    /**
     * Only the first intent that carries data is stored; later links are still forwarded but do
     * not replace it. The null check on intent stops null intents from being stored, but null
     * intents are still passed to native code.
     */
    public static void onNewIntent(Intent intent) {
        if (intent != null && intent.getData() != null)
        {
            String retVal = intent.getData().toString();
            if (mLaunchDeepLink == null) {
                mLaunchDeepLink = retVal;
            }
        }
        onNewIntentNative(intent);
    }
    private static native void onNewIntentNative(Intent intent);
    public static native void onActivityResult(int requestCode, int resultCode, Intent data);
    public static native void setDeepLinkCallback(long callback);

    /**
     * Returns null until an intent with data has arrived.
     */
    public static String getLaunchDeepLink() {
        return mLaunchDeepLink;
    }
}
