// Stand-in for Google Play services (not the real library): an API client. It keeps what it was
// built with and connects nowhere.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.s;

public class k {
    protected final Context context;
    protected final Looper looper;
    protected final s settings;
    protected final x callbacks;
    protected final y failureListener;

    public k(Context context, Looper looper, s settings, x callbacks, y failureListener) {
        this.context = context;
        this.looper = looper;
        this.settings = settings;
        this.callbacks = callbacks;
        this.failureListener = failureListener;
    }
}
