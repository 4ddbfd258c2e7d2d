// Stand-in for the VK SDK (com.vk:android-sdk-core, not on Maven Central; scrambled names as the callers use them): a failed login; a() tells whether the user cancelled it.
package com.vk.api.sdk.exceptions;

public class VKAuthException extends Exception {
    private final boolean canceled;

    public VKAuthException(boolean canceled, String message) {
        super(message);
        this.canceled = canceled;
    }

    public boolean a() {
        return canceled;
    }
}
