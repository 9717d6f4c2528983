// Stand-in for Play Services' TaskCompletionSource (shortened name e): the first outcome settles
// its task, later ones are ignored.
package com.google.android.gms.d;

public class e<T> {
    private final d<T> task = new d<T>();

    // trySetResult
    public void a(T result) {
        task.settle(result, null);
    }

    // trySetException
    public void a(Exception exception) {
        task.settle(null, exception);
    }

    // getTask
    public d<T> a() {
        return task;
    }
}
