// Stand-in for Google Play services (not the real library): the outcome of a failed connection.
// Nothing connects here, so none is made and it has no error code to give.
package com.google.android.gms.common;

public class ConnectionResult {
    public int rb() {
        return 0;
    }
}
