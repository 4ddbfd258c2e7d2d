// Stand-in for Google Play Games v2 (play-services-games-v2, not on Maven Central): real gms Tasks answering from public state a test sets.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {

    private static void checkInitialized() {
        if (!PlayGamesSdk.initialized) {
            throw new IllegalStateException("PlayGamesSdk.initialize must be called first");
        }
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        checkInitialized();
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        checkInitialized();
        return new AchievementsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        checkInitialized();
        return new PlayersClient();
    }
}
