package app.tasks;

/** Stand-in for gms TaskCompletionSource: holds the result or the failure once set. */
public class TaskResult {
    public Object result;
    public Exception exception;
    public boolean complete;

    public synchronized void setResult(Object result) {
        // Overwrites an earlier result, while the gms source throws once complete.
        this.result = result;
        this.complete = true;
        notifyAll();
    }

    public synchronized void setException(Exception exception) {
        this.exception = exception;
        this.complete = true;
        notifyAll();
    }
}
