// Stand-in for Google Play services (not the real library): a player's score on a leaderboard.
package com.google.android.gms.games.a;

public class c {
    private final long rawScore;

    public c(long rawScore) {
        this.rawScore = rawScore;
    }

    public long nb() {
        return rawScore;
    }
}
