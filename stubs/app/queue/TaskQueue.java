package app.queue;

import java.util.concurrent.ConcurrentLinkedQueue;

import app.dispatch.TaskRunnable;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Stand-in for kotlinx.coroutines.internal.LimitedDispatcher: tasks are queued and drained by one
 * worker (TaskRunnable kind 1) that runs on the wrapped dispatcher.
 */
public class TaskQueue extends CoroutineDispatcher {
    public final CoroutineDispatcher dispatcher;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private boolean draining;

    public TaskQueue(CoroutineDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        tasks.add(block);
        Runnable first;
        synchronized (this) {
            if (draining) {
                return;
            }
            first = tasks.poll();
            if (first == null) {
                return;
            }
            draining = true;
        }
        // Only one worker drains the queue here, while the kotlinx LimitedDispatcher takes its
        // parallelism as an argument and may run several.
        dispatcher.dispatch(this, new TaskRunnable(this, 1, first));
    }

    /** The next queued task, or null when the queue is empty (the worker then ends). */
    public Runnable nextTask() {
        synchronized (this) {
            Runnable next = tasks.poll();
            if (next == null) {
                draining = false;
            }
            return next;
        }
    }
}
