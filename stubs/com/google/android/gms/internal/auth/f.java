// Stand-in for Google Play services (not the real library): the proxy API's client, built with its
// options; it connects nowhere.
package com.google.android.gms.internal.auth;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.x;
import com.google.android.gms.common.api.y;
import com.google.android.gms.common.internal.s;

public class f extends k {
    public f(Context context, Looper looper, s settings, com.google.android.gms.auth.a.e options, x callbacks, y failureListener) {
    }
}
