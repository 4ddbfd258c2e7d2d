// Stand-in for Google Play Games v2 (play-services-games-v2, not on Maven Central): real gms Tasks answering from public state a test sets.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    public static volatile boolean authenticated;
    public static volatile boolean signInSucceeds = true;
    public static volatile boolean signInCanceled;
    public static volatile Exception signInError;
    public static volatile String serverAuthCode;
    public static volatile String lastServerClientId;
    public static volatile boolean lastForceRefreshToken;

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(authenticated));
    }

    public Task<AuthenticationResult> signIn() {
        if (signInCanceled) {
            return Tasks.forCanceled();
        }
        if (signInError != null) {
            return Tasks.forException(signInError);
        }
        authenticated = signInSucceeds;
        return Tasks.forResult(new AuthenticationResult(authenticated));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        lastServerClientId = serverClientId;
        lastForceRefreshToken = forceRefreshToken;
        if (!authenticated || serverAuthCode == null) {
            return Tasks.forException(new IllegalStateException("no server auth code"));
        }
        return Tasks.forResult(serverAuthCode);
    }
}
