// Stand-in for Google Play services (not the real library): the achievements client. It keeps the
// ids it is told to unlock in memory and gives an Intent that stands for the achievements screen,
// carrying those ids as the screen would show them.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import java.util.LinkedHashSet;
import java.util.Set;

public class a_2 {
    private final Activity activity;
    private final Set<String> unlocked = new LinkedHashSet<>();

    a_2(Activity activity) {
        this.activity = activity;
    }

    public void a(String achievementId) {
        unlocked.add(achievementId);
    }

    public b.a.a.a.e.e<Intent> i() {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                .setPackage(activity.getPackageName())
                .putExtra("unlocked", unlocked.toArray(new String[0]));
        return new b.a.a.a.e.e<>(intent, null);
    }
}
