// Stand-in for Google Play services (not the real library): the outcome of a failed connection,
// carrying its error code. Nothing connects here, so only the code that makes one gives it a code.
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int rb() {
        return errorCode;
    }
}
