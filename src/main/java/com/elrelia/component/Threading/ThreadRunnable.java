/*
 * A base for pool tasks that ThreadExecutor.execute hands the running pool, and whose compareTo
 * returns 0, so the priority queue imposes no order among them.
 */
package com.elrelia.component.Threading;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class ThreadRunnable implements Runnable, Comparable<Object> {

    public ThreadPoolExecutor executor;

    @Override
    public int compareTo(Object another) {
        return 0;
    }

    protected ThreadPoolExecutor getThreadPoolExecutor() {
        return executor;
    }

    public void setThreadPoolExecutor(ThreadPoolExecutor threadPoolExecutor) {
        this.executor = threadPoolExecutor;
    }
}
