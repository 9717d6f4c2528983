// Stand-in for Play Services' TaskCompletionSource: the first outcome settles its task, later ones
// are ignored.
package com.google.android.gms.tasks;

public class TaskCompletionSource<T> {
    private final Task<T> task = new Task<T>();

    /**
     * Returns nothing, where Play Services returns whether this call settled the task.
     */
    public void trySetResult(T result) {
        task.settle(result, null);
    }

    public void trySetException(Exception exception) {
        task.settle(null, exception);
    }

    public Task<T> getTask() {
        return task;
    }
}
