package app.refs;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Set;

/** Stand-in for a tracked weak reference; cleared once its referent is collected. */
public class WeakRefEntry extends WeakReference<Object> {
    public final Set<WeakRefEntry> liveEntries;

    public WeakRefEntry(Object referent, ReferenceQueue<Object> queue, Set<WeakRefEntry> liveEntries) {
        super(referent, queue);
        this.liveEntries = liveEntries;
        liveEntries.add(this);
    }
}
