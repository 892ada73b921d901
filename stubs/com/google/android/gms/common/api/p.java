// Stand-in for Google Play services (not the real library): an API, made from its name, the builder
// of its client and the key of that client.
package com.google.android.gms.common.api;

public class p {
    public p(String name, a_2 builder, l key) {
    }
}
