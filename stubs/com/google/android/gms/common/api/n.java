// Stand-in for Play Services' API handle (shortened name n): an API known by its key.
package com.google.android.gms.common.api;

import com.google.android.gms.c.yh;

public class n<O extends a_2.a_3> {
    private final yh<O> key;

    public n(yh<O> key) {
        this.key = key;
    }

    // the API's key
    public yh<O> a() {
        return key;
    }
}
