// Stand-in for Google Play services (not the real library): the credentials API's client, built
// with its options; it connects nowhere.
package com.google.android.gms.internal.auth_api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.a.b_2;
import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.x;
import com.google.android.gms.common.api.y;
import com.google.android.gms.common.internal.s;

public class e extends k {
    public e(Context context, Looper looper, s settings, b_2 options, x callbacks, y failureListener) {
    }
}
