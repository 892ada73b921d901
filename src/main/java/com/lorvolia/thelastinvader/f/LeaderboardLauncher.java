/*
 * Success callback that opens the leaderboard screen from the delivered intent with request code
 * 900005, which onActivityResult matches to clear SHOW_LEADER_BOARD.
 */
package com.lorvolia.thelastinvader.f;

import android.content.Intent;

class LeaderboardLauncher implements b.a.a.a.e.c {

    final PlayServicesWrapper wrapper;

    LeaderboardLauncher(PlayServicesWrapper wrapper)
    {
        this.wrapper = wrapper;
    }

    public void startLeaderboardActivity(Intent data) {
        wrapper.activity.startActivityForResult(data, 900005);
    }

    @Override
    public void a(Object intent) {
        this.startLeaderboardActivity((Intent) intent);
    }
}
