// Stand-in for Google Play services (not the real library): the options that the builder a_2 makes.
package com.google.android.gms.auth.a;

public class b_2 {
    public b_2(a_2 builder) {
    }
}
