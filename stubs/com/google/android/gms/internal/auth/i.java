// Stand-in for Google Play services (not the real library): the proxy API itself.
package com.google.android.gms.internal.auth;

public class i implements com.google.android.gms.auth.api.proxy.a_2 {
}
