// Stand-in for Google Play services (not the real library): the exception a failed API call gives.
// No call here fails with one, so none is made and it has no status code to give.
package com.google.android.gms.common.api;

public class q extends Exception {
    public int a() {
        return 0;
    }
}
