package t3;

/**
 * Stand-in for com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
 * .CriticalSection: work run inside the event store's guard.
 */
public interface a_2<T> {
    T a();
}
