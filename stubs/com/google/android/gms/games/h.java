// Stand-in for Google Play services (not the real library): gives the games clients for a
// signed-in account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class h {
    /** The achievements client. */
    public static a_2 a(Activity activity, GoogleSignInAccount account) {
        return new a_2(activity);
    }

    /** The players client. */
    public static i b(Activity activity, GoogleSignInAccount account) {
        return new i();
    }

    /** The leaderboards client. */
    public static n c(Activity activity, GoogleSignInAccount account) {
        return new n(activity);
    }
}
