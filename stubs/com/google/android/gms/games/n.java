// Stand-in for Google Play services (not the real library): the leaderboards client. It keeps the
// best score submitted to each board in memory, gives an Intent that stands for a board's screen,
// and loads the player's score for a board from what it keeps.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class n {
    private final Activity activity;
    private final Map<String, Long> scores = new HashMap<>();

    n(Activity activity) {
        this.activity = activity;
    }

    public void a(String leaderboardId, long score) {
        scores.merge(leaderboardId, score, Math::max);
    }

    public b.a.a.a.e.e<Intent> a(String leaderboardId) {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .setPackage(activity.getPackageName());
        return new b.a.a.a.e.e<>(intent, null);
    }

    /**
     * The player's score on a board. Every time span and collection see the same kept scores; a
     * board with no score kept fails the task.
     */
    public b.a.a.a.e.e<b_2<com.google.android.gms.games.a.c>> a(String leaderboardId, int timeSpan, int collection) {
        Long score = scores.get(leaderboardId);
        if (score == null)
            return new b.a.a.a.e.e<>(null, new IllegalStateException("no score on " + leaderboardId));
        return new b.a.a.a.e.e<>(new b_2<>(new com.google.android.gms.games.a.c(score)), null);
    }
}
