/*
 * Builder that turns an API request into a client by casting the options to e and passing every
 * other argument unchanged to the internal auth f.
 */
package com.google.android.gms.auth.a;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.x;
import com.google.android.gms.common.api.y;
import com.google.android.gms.common.internal.s;

final class f extends com.google.android.gms.common.api.a_2 {
  @Override
  public final k a(Context context, Looper looper, s settings, Object options, x callbacks, y failureListener) {
    // A non-null options object of any other type makes this cast throw ClassCastException.
    return new com.google.android.gms.internal.auth.f(context, looper, settings, (e)options, callbacks, failureListener);
  }
}
