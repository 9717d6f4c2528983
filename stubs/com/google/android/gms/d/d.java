// Stand-in for Play Services' Task (shortened name d): the outcome settled by its completion source e.
package com.google.android.gms.d;

public class d<T> {
    private boolean complete;
    private T result;
    private Exception exception;

    d() {
    }

    // settles once; later outcomes are ignored
    synchronized void settle(T result, Exception exception) {
        if (complete) {
            return;
        }
        this.complete = true;
        this.result = result;
        this.exception = exception;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }
}
