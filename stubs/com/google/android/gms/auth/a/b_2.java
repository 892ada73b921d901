// Stand-in for Google Play services (not the real library): the options that the builder a_2 makes,
// holding the builder's flag.
package com.google.android.gms.auth.a;

public class b_2 implements com.google.android.gms.common.api.h {
    private final Boolean a;

    public b_2(a_2 builder) {
        this.a = builder.a;
    }
}
