// Stand-in for Google Play services (not the real library): builds an API's client from its options;
// the scopes an API asks for are none unless the subclass says otherwise.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.s;

import java.util.Collections;
import java.util.List;

public abstract class a_2 {
    public abstract k a(Context context, Looper looper, s settings, Object options, x callbacks, y failureListener);

    public List a(Object options) {
        return Collections.emptyList();
    }
}
