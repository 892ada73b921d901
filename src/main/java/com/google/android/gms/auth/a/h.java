/*
 * Builder for GoogleSignInOptions: its client method casts the options and builds a sign-in client
 * i with the other arguments unchanged, and its list method returns the options' tb() result.
 */
package com.google.android.gms.auth.a;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.i;
import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.x;
import com.google.android.gms.common.api.y;
import com.google.android.gms.common.internal.s;

import java.util.Collections;
import java.util.List;

final class h extends com.google.android.gms.common.api.a_2 {
  @Override
  public final k a(Context context, Looper looper, s settings, Object options, x callbacks, y failureListener) {
    // A null options value passes this cast and reaches i as null.
    GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions)options;
    return new i(context, looper, settings, googleSignInOptions, callbacks, failureListener);
  }
  
  @Override
  public final List a(Object options) {
    GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions)options;
    // Null options give an empty list instead of a call on a null reference.
    return (googleSignInOptions == null) ? Collections.emptyList() : googleSignInOptions.tb();
  }
}
