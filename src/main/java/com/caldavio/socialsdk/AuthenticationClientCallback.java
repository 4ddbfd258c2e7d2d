/*
 * Holds a native pointer and passes it back to native code with each authorization result. When
 * the garbage collector finalizes the object, the same pointer goes to nativeFinalize.
 */
package com.caldavio.socialsdk;

public class AuthenticationClientCallback {
    /**
     * Set once by the constructor and never changed, so the finalizer receives the same value as
     * every callback.
     */
    private long nativeContext = 0;
    public AuthenticationClientCallback(long ptr) {
        nativeContext = ptr;
    }

    public void onAuthorizationComplete(String refresh_token, String privacy_scope, String platform) {
        onAuthorizationComplete(nativeContext, refresh_token, privacy_scope, platform);
    }

    protected native void nativeFinalize(long context);
    private native void onAuthorizationComplete(long context, String refresh_token, String privacy_scope, String platform);

    @Override
    protected void finalize() {
        nativeFinalize(nativeContext);
    }
}
