/*
 * Static holder that builds, once at class load, the p named "Auth.PROXY_API" from the builder f
 * and the key l, and exposes an i instance as d.
 */
package com.google.android.gms.auth.a;

import com.google.android.gms.common.api.l;
import com.google.android.gms.common.api.p;
import com.google.android.gms.internal.auth.i;

public final class d {
  private static final l a = new l();
  
  private static final com.google.android.gms.common.api.a_2 b = new f();
  
  public static final p c;
  
  public static final com.google.android.gms.auth.api.proxy.a_2 d;
  
  static {
    c = new p("Auth.PROXY_API", b, a);
    d = new i();
  }
}
