package com.google.android.gms.c;

import java.util.Set;

/**
 * Collects one result per distinct key and settles the shared outcome once every key has reported.
 */
public final class yj {
    private final com.google.android.gms.d.e<Void> b;
    private boolean d;
    private final android.support.v4.util.ArrayMap<yh<?>, com.google.android.gms.common.a_2> a;
    private int c;

    public yj(Iterable<com.google.android.gms.common.api.n<? extends com.google.android.gms.common.api.a_2.a_3>> apis) {
        this.b = new com.google.android.gms.d.e<Void>();
        this.d = false;
        this.a = new android.support.v4.util.ArrayMap<yh<?>, com.google.android.gms.common.a_2>();

        for (com.google.android.gms.common.api.n<? extends com.google.android.gms.common.api.a_2.a_3> api : apis) {
            this.a.put(api.a(), null);
        }

        // The map's keys are distinct, so apis that yield the same key count once toward the
        // number of reports awaited.
        this.c = this.a.keySet().size();
    }

    public Set<yh<?>> a() {
        return this.a.keySet();
    }

    // Records one result; once all keys have reported, the task completes or fails if any result was unsuccessful.
    public void a(yh<?> key, com.google.android.gms.common.a_2 result) {
        this.a.put(key, result);
        --this.c;
        if(!result.b()) {
            this.d = true;
        }

        if(this.c == 0) {
            if(this.d) {
                com.google.android.gms.common.api.m exception = new com.google.android.gms.common.api.m(this.a);
                this.b.a(exception);
            } else {
                this.b.a((Void) null);
            }
        }

    }

    public com.google.android.gms.d.d<Void> b() {
        return this.b.a();
    }

    /**
     * Completes with null without waiting for any remaining keys to report.
     */
    public void c() {
        this.b.a((Void) null);
    }
}
