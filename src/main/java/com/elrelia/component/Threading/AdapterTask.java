package com.elrelia.component.Threading;

import android.view.View;

public abstract class AdapterTask implements AdapterRunnable {
    private final int listPosition;
    private final View view;
    private ThreadExecutor executor;
    private int pos;


    public AdapterTask(View view, int position) {
        this.view = view;
        this.listPosition = position;
        view.setTag(position);
    }


    /**
     * Ratio of this task's submission index to the executor's counter, so later tasks score
     * higher.
     */
    private float getPriority() {
        return (float) pos / (float) executor.getMaxPos();
    }

    // Tasks submitted later sort first, so the most recently requested views load first.
    @Override
    public int compareTo(Object another) {
        if (another instanceof AdapterTask) {
            AdapterTask o = (AdapterTask) another;
            return this.getPriority() < o.getPriority() ? 1 : -1;
        }
        return 0;
    }

    // A task is stale once its view has been rebound to another list position.
    public boolean isValid() {
        // Position 0 skips the tag check and always runs.
        if (listPosition == 0) {
            return true;
        }
        // Relies on the constructor having set an Integer tag on this view.
        int viewPos = (Integer) view.getTag();
        if (viewPos != listPosition) {
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        if (!isValid()) {
            return;
        }
        onExecute();
    }

    public abstract void onExecute();

    @Override
    public void setPosition(ThreadExecutor service, int pos) {
        this.pos = pos;
        this.executor = service;
    }

}
