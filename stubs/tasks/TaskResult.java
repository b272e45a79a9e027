package tasks;

/** Stand-in for com.google.android.gms.tasks.Task. */
public abstract class TaskResult {
    public abstract boolean isSuccessful();

    public abstract Object getResult();

    /** Task.getException: why the task failed, or null. */
    public abstract Exception getError();
}
