package tasks;

/** Stand-in for com.google.android.gms.tasks.OnCompleteListener (Play services are not served). */
public interface CompletionListener {
    void onComplete(TaskResult task);
}
