/*
 * Three JUnit cases drive yj only through its calls a, b and c, with two yh keys wrapped in
 * GoogleApi instances. Each case builds a fresh tracker, reports ConnectionResult values per key
 * through a, and asserts when the task from b completes and with what; the last case calls c
 * before any report.
 */
package com.google.android.gms.c;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api.ApiOptions;
import com.google.android.gms.common.api.AvailabilityException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** yj settles one task once every distinct key has reported. */
public class YjTest {
    private final yh<ApiOptions> first = new yh<>();
    private final yh<ApiOptions> second = new yh<>();
    private final GoogleApi<ApiOptions> firstApi = new GoogleApi<>(first);
    private final GoogleApi<ApiOptions> secondApi = new GoogleApi<>(second);

    private yj tracker() {
        // The list holds three APIs but the third wraps first again, so only two distinct keys are
        // expected.
        return new yj(Arrays.<GoogleApi<? extends ApiOptions>>asList(firstApi, secondApi, new GoogleApi<>(first)));
    }

    @Test
    public void completesWhenEveryDistinctKeyHasReported() {
        yj tracker = tracker();
        Task<Void> task = tracker.b();
        // Three APIs collapse to two entries.
        assertEquals(2, tracker.a().size());
        tracker.a(first, new ConnectionResult(0));
        assertFalse(task.isComplete());
        tracker.a(second, new ConnectionResult(0));
        assertTrue(task.isSuccessful());
    }

    @Test
    public void failsWithEveryResultWhenOneFailed() {
        yj tracker = tracker();
        ConnectionResult failed = new ConnectionResult(7);
        ConnectionResult ok = new ConnectionResult(0);
        tracker.a(first, failed);
        // One failed report alone leaves the task open until the other key reports.
        assertFalse(tracker.b().isComplete());
        tracker.a(second, ok);
        assertTrue(tracker.b().isComplete());
        AvailabilityException error = (AvailabilityException) tracker.b().getException();
        // The failure holds each key's own result object, looked up through the API that wraps
        // that key.
        assertSame(failed, error.getConnectionResult(firstApi));
        assertSame(ok, error.getConnectionResult(secondApi));
    }

    @Test
    public void cCompletesEarlyAndLaterReportsChangeNothing() {
        yj tracker = tracker();
        // c makes the task succeed at once, and the failing reports afterwards leave it
        // successful.
        tracker.c();
        assertTrue(tracker.b().isSuccessful());
        tracker.a(first, new ConnectionResult(7));
        tracker.a(second, new ConnectionResult(7));
        assertTrue(tracker.b().isSuccessful());
    }
}
