// Stand-in for Google Play services (not the real library): told when a connection fails.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public interface y {
    void a(ConnectionResult result);
}
