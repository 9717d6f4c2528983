/*
 * Waits for one ConnectionResult per distinct API key and turns them into a single Void task. The
 * constructor collects the keys from the given GoogleApi objects, and a(key, result) fills them
 * in. When the last one arrives, the task succeeds, or it fails with an AvailabilityException over
 * the whole map if any result was unsuccessful. b() hands out that task, and c() completes it
 * successfully at once, after which trySet ignores the later outcome.
 */
package com.google.android.gms.c;

import android.support.v4.util.ArrayMap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.AvailabilityException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Set;

public final class yj {
    private final TaskCompletionSource<Void> taskSource;
    private boolean anyFailed;
    private final ArrayMap<yh<?>, ConnectionResult> results;
    private int remaining;

    public yj(Iterable<GoogleApi<? extends Api.ApiOptions>> apis) {
        this.taskSource = new TaskCompletionSource<Void>();
        this.anyFailed = false;
        this.results = new ArrayMap<yh<?>, ConnectionResult>();

        for (GoogleApi<? extends Api.ApiOptions> api : apis) {
            this.results.put(api.getApiKey(), null);
        }

        // Counted from the map's keys, so two APIs sharing a key count once.
        this.remaining = this.results.keySet().size();
    }

    public Set<yh<?>> a() {
        return this.results.keySet();
    }

    // Records one result; once all keys have reported, the task completes or fails if any result was unsuccessful.
    public void a(yh<?> key, ConnectionResult result) {
        this.results.put(key, result);
        // Decremented on every call, including a second report for the same key.
        --this.remaining;
        if(!result.isSuccess()) {
            this.anyFailed = true;
        }

        if(this.remaining == 0) {
            if(this.anyFailed) {
                this.taskSource.trySetException(new AvailabilityException(this.results));
            } else {
                this.taskSource.trySetResult(null);
            }
        }

    }

    public Task<Void> b() {
        return this.taskSource.getTask();
    }

    public void c() {
        this.taskSource.trySetResult(null);
    }
}
