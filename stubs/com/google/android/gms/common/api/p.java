// Stand-in for Google Play services (not the real library): an API, by name, with the builder of
// its client and the key of that client.
package com.google.android.gms.common.api;

public class p {
    private final String name;
    private final a_2 builder;
    private final l key;

    public p(String name, a_2 builder, l key) {
        this.name = name;
        this.builder = builder;
        this.key = key;
    }
}
