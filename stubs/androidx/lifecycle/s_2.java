package androidx.lifecycle;

/** Stand-in for androidx.lifecycle.LifecycleRegistry: d = handleLifecycleEvent. */
public class s_2 {
    public Lifecycle.State state = Lifecycle.State.INITIALIZED;

    public void d(Lifecycle.Event event) {
        // Only records the state, and no observers are told, unlike LifecycleRegistry.
        state = event.getTargetState();
    }
}
