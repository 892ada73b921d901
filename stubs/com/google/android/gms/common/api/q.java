// Stand-in for Google Play services (not the real library): the exception a failed API call gives,
// with its status code.
package com.google.android.gms.common.api;

public class q extends Exception {
    private final int statusCode;

    public q(int statusCode) {
        super("status " + statusCode);
        this.statusCode = statusCode;
    }

    public int a() {
        return statusCode;
    }
}
