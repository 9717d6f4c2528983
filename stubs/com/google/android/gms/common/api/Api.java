// Stand-in for Play Services' Api, here only for its nested options type ApiOptions.
package com.google.android.gms.common.api;

public class Api {

    public interface ApiOptions {
    }
}
