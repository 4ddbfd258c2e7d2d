// Stand-in for Google Play Games v2 (play-services-games-v2, not on Maven Central): real gms Tasks answering from public state a test sets.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    public static volatile String playerId;

    public Task<Player> getCurrentPlayer() {
        if (!GamesSignInClient.authenticated || playerId == null) {
            return Tasks.forException(new IllegalStateException("no signed-in player"));
        }
        return Tasks.forResult(new Player(playerId));
    }
}
