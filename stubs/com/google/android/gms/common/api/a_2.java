// Stand-in for Play Services' Api (shortened name a_2), here only for its nested options type a_3.
package com.google.android.gms.common.api;

public class a_2 {

    // ApiOptions
    public interface a_3 {
    }
}
