// Stand-in for Google Play services (not the real library): sign-in entry points. The account that
// the last sign-in result gave is kept in memory for the process; nothing is asked of a server.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public final class a_2 {
    private static GoogleSignInAccount signedIn;

    /** The signed-in account, or null when nobody has signed in. */
    public static synchronized GoogleSignInAccount a(Activity activity) {
        return signedIn;
    }

    public static e a(Activity activity, GoogleSignInOptions options) {
        return new e(activity);
    }

    /**
     * Turns the sign-in screen's result into a completed task. The caller hands only a RESULT_OK
     * result here, which stands for a signed-in user, so the task gives a new signed-in account.
     */
    public static synchronized b.a.a.a.e.e<GoogleSignInAccount> a(Intent data) {
        signedIn = new GoogleSignInAccount();
        return new b.a.a.a.e.e<>(signedIn, null);
    }
}
