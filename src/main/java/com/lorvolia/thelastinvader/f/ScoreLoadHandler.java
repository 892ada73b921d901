/*
 * Success callback for loading the player's leaderboard score: it reads the score from the result
 * and passes it to every SignInListener through notifyScore.
 */
package com.lorvolia.thelastinvader.f;

class ScoreLoadHandler implements b.a.a.a.e.c {

    final PlayServicesWrapper wrapper;

    ScoreLoadHandler(PlayServicesWrapper wrapper)
    {
        this.wrapper = wrapper;
    }

    public void onScoreLoaded(com.google.android.gms.games.b_2 result) {
        // The cast expects the loaded result to carry a score object.
        long score = ((com.google.android.gms.games.a.c) result.a()).nb();

        wrapper.notifyScore(score);
    }

    @Override
    public void a(Object result) {
        this.onScoreLoaded((com.google.android.gms.games.b_2) result);
    }
}
