package com.caldavio.socialsdk;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthenticationClientCallbackTest.EngineAuth.class, instrumentedPackages = "com.caldavio.socialsdk")
public class AuthenticationClientCallbackTest {
    /** Plays the engine's native side: records what it is handed. */
    @Implements(AuthenticationClientCallback.class)
    public static class EngineAuth {
        static String last;

        @Implementation
        protected void onAuthorizationComplete(long context, String refreshToken, String privacyScope, String platform) {
            last = context + "|" + refreshToken + "|" + privacyScope + "|" + platform;
        }
    }

    @Test
    public void completionReachesNativeWithHandle() {
        new AuthenticationClientCallback(42).onAuthorizationComplete("rt", "scope", "google");
        assertEquals("42|rt|scope|google", EngineAuth.last);
    }
}
