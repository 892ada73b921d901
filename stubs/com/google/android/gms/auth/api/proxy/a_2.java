// Stand-in for Google Play services (not the real library): the proxy API's type.
package com.google.android.gms.auth.api.proxy;

public interface a_2 {
}
