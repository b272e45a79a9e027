package com.elrelia.component.Threading;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Compares equal to everything, so the queue gives these tasks no particular order.
 */
public abstract class ThreadRunnable implements Runnable, Comparable<Object> {

    private ThreadPoolExecutor threadPoolExecutor;

    @Override
    public int compareTo(Object another) {
        return 0;
    }

    protected ThreadPoolExecutor getThreadPoolExecutor() {
        return threadPoolExecutor;
    }

    /**
     * Set by ThreadExecutor just before the task is queued.
     */
    public void setThreadPoolExecutor(ThreadPoolExecutor threadPoolExecutor) {
        this.threadPoolExecutor = threadPoolExecutor;
    }
}
