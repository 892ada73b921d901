// Stand-in for Google Play services (not the real library): data that a games call loads.
package com.google.android.gms.games;

public class b_2<T> {
    private final T data;

    public b_2(T data) {
        this.data = data;
    }

    public T a() {
        return data;
    }
}
