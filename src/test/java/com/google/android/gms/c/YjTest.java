package com.google.android.gms.c;

import com.google.android.gms.common.a_2;
import com.google.android.gms.common.api.a_2.a_3;
import com.google.android.gms.common.api.m;
import com.google.android.gms.common.api.n;
import com.google.android.gms.d.d;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 18: yj settles one task once every distinct key has reported. */
public class YjTest {
    private final yh<a_3> first = new yh<>();
    private final yh<a_3> second = new yh<>();

    private yj tracker() {
        return new yj(Arrays.<n<? extends a_3>>asList(new n<>(first), new n<>(second), new n<>(first)));
    }

    @Test
    public void completesWhenEveryDistinctKeyHasReported() {
        yj tracker = tracker();
        d<Void> task = tracker.b();
        assertEquals(2, tracker.a().size());
        tracker.a(first, new a_2(0));
        assertFalse(task.isComplete());
        tracker.a(second, new a_2(0));
        assertTrue(task.isSuccessful());
    }

    @Test
    public void failsWithEveryResultWhenOneFailed() {
        yj tracker = tracker();
        a_2 failed = new a_2(7);
        a_2 ok = new a_2(0);
        tracker.a(first, failed);
        assertFalse(tracker.b().isComplete());
        tracker.a(second, ok);
        assertTrue(tracker.b().isComplete());
        m error = (m) tracker.b().getException();
        assertSame(failed, error.a().get(first));
        assertSame(ok, error.a().get(second));
    }

    @Test
    public void cCompletesEarlyAndLaterReportsChangeNothing() {
        yj tracker = tracker();
        tracker.c();
        assertTrue(tracker.b().isSuccessful());
        tracker.a(first, new a_2(7));
        tracker.a(second, new a_2(7));
        assertTrue(tracker.b().isSuccessful());
    }
}
