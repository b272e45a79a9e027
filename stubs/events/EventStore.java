package events;

import java.util.ArrayList;

/** Stand-in for the Play services transport event store: keeps the work scheduled on it. */
public class EventStore {
    public final ArrayList<Object> scheduled = new ArrayList<>();

    public synchronized void schedule(Object work) {
        scheduled.add(work);
    }
}
