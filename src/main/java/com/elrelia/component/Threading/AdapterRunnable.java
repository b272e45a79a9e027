/*
 * A task that the executor stamps with a submission sequence number.
 */
package com.elrelia.component.Threading;

public interface AdapterRunnable extends Runnable, Comparable {
    void setPosition(ThreadExecutor service, int pos);
}
