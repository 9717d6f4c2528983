// Stand-in for Play Services' ConnectionResult (shortened name a_2): a status code, 0 meaning success.
package com.google.android.gms.common;

public class a_2 {
    private final int statusCode;

    public a_2(int statusCode) {
        this.statusCode = statusCode;
    }

    // isSuccess
    public boolean b() {
        return statusCode == 0;
    }
}
