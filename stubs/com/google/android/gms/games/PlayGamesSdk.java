// Stand-in for Google Play Games v2 (play-services-games-v2, not on Maven Central): real gms Tasks answering from public state a test sets.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    public static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
