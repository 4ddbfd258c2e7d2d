// Stand-in for Google Play Games v2 (play-services-games-v2, not on Maven Central): real gms Tasks answering from public state a test sets.
package com.google.android.gms.games;

public class AuthenticationResult {
    private final boolean authenticated;

    public AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
