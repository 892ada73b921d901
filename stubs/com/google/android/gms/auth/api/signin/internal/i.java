// Stand-in for Google Play services (not the real library): the sign-in API's client, built with
// its options; it connects nowhere.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.x;
import com.google.android.gms.common.api.y;
import com.google.android.gms.common.internal.s;

public class i extends k {
    public i(Context context, Looper looper, s settings, GoogleSignInOptions options, x callbacks, y failureListener) {
    }
}
