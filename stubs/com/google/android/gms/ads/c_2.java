// Stand-in for Play Services' AdRequest (shortened name c_2): an empty request, made by its builder a_2.
package com.google.android.gms.ads;

public class c_2 {

    public static class a_2 {
        // build
        public c_2 a() {
            return new c_2();
        }
    }
}
