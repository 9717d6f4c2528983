// Stand-in for Play Services' AvailabilityException: carries the result of each API's key.
package com.google.android.gms.common.api;

import android.support.v4.util.ArrayMap;

import com.google.android.gms.c.yh;
import com.google.android.gms.common.ConnectionResult;

public class AvailabilityException extends Exception {
    private final ArrayMap<yh<?>, ConnectionResult> results;

    public AvailabilityException(ArrayMap<yh<?>, ConnectionResult> results) {
        this.results = results;
    }

    public ConnectionResult getConnectionResult(GoogleApi<? extends Api.ApiOptions> api) {
        // An API that is not in the map gives null here; Play Services throws
        // IllegalArgumentException instead.
        return results.get(api.getApiKey());
    }
}
