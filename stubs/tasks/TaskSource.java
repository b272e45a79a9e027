package tasks;

/**
 * Stand-in for com.google.android.gms.tasks.TaskCompletionSource:
 * completes once, with a result or an error.
 */
public class TaskSource {
    public boolean complete;
    public Object result;
    public Exception error;

    /** Fails the task unless it is complete already; false when it was. */
    public synchronized boolean trySetError(Exception e) {
        if (complete) {
            return false;
        }
        complete = true;
        error = e;
        return true;
    }

    /** Completes the task with result unless it is complete already; false when it was. */
    public synchronized boolean trySetResult(Object result) {
        if (complete) {
            return false;
        }
        complete = true;
        this.result = result;
        return true;
    }
}
