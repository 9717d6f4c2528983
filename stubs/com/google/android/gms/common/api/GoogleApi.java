// Stand-in for Play Services' GoogleApi: an API known by its key.
package com.google.android.gms.common.api;

import com.google.android.gms.c.yh;

public class GoogleApi<O extends Api.ApiOptions> {
    private final yh<O> key;

    public GoogleApi(yh<O> key) {
        this.key = key;
    }

    public yh<O> getApiKey() {
        return key;
    }
}
