/*
 * Runs tasks on a fixed-size pool whose threads are created at the given priority, and orders
 * waiting tasks by their compareTo. Adapter tasks get increasing sequence numbers, which getMaxPos
 * exposes so tasks can be ranked.
 */
package com.elrelia.component.Threading;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadExecutor {

    public static final int THREAD_NUMBER_NETWORK = 2;
    public static final int THREAD_NUMBER_GALLERY = 8;
    public static int DEFAULT_THREAD_NUMBER = 4;

    private final int numberThreads;
    private final int priority;
    /**
     * The next sequence number for adapter tasks; cancelAll leaves it unchanged.
     */
    private int pos = 0;

    public ThreadPoolExecutor executor;

    public ThreadExecutor(int numberThreads, int priority) {
        this.numberThreads = numberThreads;
        this.priority = priority;
        executor = getNewExecutor();

    }

    private ThreadPoolExecutor getNewExecutor() {
         ThreadFactory threadFactory  = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread t = new Thread(runnable);

                t.setPriority(priority);
                return t;
            }



        };
        // Because the core and maximum sizes are equal, the first numberThreads tasks start at
        // once, and only later tasks wait in the queue, so its ordering applies to them alone.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(numberThreads, numberThreads, 5000L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue());
        executor.setThreadFactory(threadFactory);
        return executor;
    }

    /**
     * Interrupts running tasks and drops queued ones, then installs a fresh pool so later execute
     * calls still run.
     */
    public void cancelAll() {
        executor.shutdownNow();
        executor = getNewExecutor();
    }

    public void execute(AdapterRunnable run) {
        run.setPosition(this, pos++);
        executor.execute(run);
    }

    public void execute(ThreadRunnable run) {
        run.setThreadPoolExecutor(executor);
        executor.execute(run);
    }

    public int getActiveCount() {
        return executor.getActiveCount();
    }

    public int getMaxPos() {
        return pos;
    }

}
