package com.google.android.gms.internal.ads;

import java.util.concurrent.atomic.AtomicReference;

/** Stand-in for an ML Kit serial executor: running thread (d); g() starts the next queued task. */
public class h5_2 {
    public final AtomicReference<Thread> d = new AtomicReference<>();
    public Runnable next;

    public void g() {
        Runnable task = next;
        next = null;
        if (task != null) {
            task.run();
        }
    }
}
