/*
 * Success callback that opens the achievements screen from the delivered intent with request code
 * 900006, which onActivityResult matches to clear SHOW_ACHIEVEMENTS.
 */
package com.lorvolia.thelastinvader.f;

import android.content.Intent;

class AchievementsLauncher implements b.a.a.a.e.c {

    final PlayServicesWrapper wrapper;

    AchievementsLauncher(PlayServicesWrapper wrapper)
    {
        this.wrapper = wrapper;
    }

    public void startAchievementsActivity(Intent data) {
        wrapper.activity.startActivityForResult(data, 900006);
    }

    @Override
    public void a(Object intent) {
        this.startAchievementsActivity((Intent) intent);
    }
}
