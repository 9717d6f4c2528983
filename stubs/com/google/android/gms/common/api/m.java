// Stand-in for Play Services' AvailabilityException (shortened name m): carries the result of each key.
package com.google.android.gms.common.api;

import com.google.android.gms.c.yh;

public class m extends Exception {
    private final android.support.v4.util.ArrayMap<yh<?>, com.google.android.gms.common.a_2> results;

    public m(android.support.v4.util.ArrayMap<yh<?>, com.google.android.gms.common.a_2> results) {
        this.results = results;
    }

    public android.support.v4.util.ArrayMap<yh<?>, com.google.android.gms.common.a_2> a() {
        return results;
    }
}
