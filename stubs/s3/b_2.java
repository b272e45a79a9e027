package s3;

import l3.EventInternal;
import l3.i_2;

/**
 * Stand-in for com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent:
 * a stored event (a: its row id, b: its context, c: the event).
 */
public final class b_2 {
    public final long a;
    public final i_2 b;
    public final EventInternal c;

    public b_2(long id, i_2 context, EventInternal event) {
        this.a = id;
        this.b = context;
        this.c = event;
    }
}
