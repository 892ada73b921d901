// Stand-in for Google Play services (not the real library): the sign-in client. Its Intent stands
// for the sign-in screen; the result that comes back is turned into an account by a_2.a(Intent).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class e {
    private final Activity activity;

    e(Activity activity) {
        this.activity = activity;
    }

    public Intent i() {
        return new Intent("com.google.android.gms.auth.api.signin.SIGN_IN").setPackage(activity.getPackageName());
    }
}
