// Stand-in for Google Play Games v2 (play-services-games-v2, not on Maven Central): real gms Tasks answering from public state a test sets.
package com.google.android.gms.games;

public class Player {
    private final String playerId;

    public Player(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
