/*
 * Calls a position callback with a stored index when run. Both mode values call onPosition with
 * the same index, so the mode does not change what happens.
 */
package com.elrelia.component.activity;

import gesture.PositionCallback;

public final class IndexedRunnable implements Runnable {
    public final int mode;
    public final PositionCallback target;
    public final int index;

    public IndexedRunnable(PositionCallback positionCallback, int i, int i2) {
        this.mode = i2;
        this.target = positionCallback;
        this.index = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.target.onPosition(this.index);
                return;
            default:
                this.target.onPosition(this.index);
                return;
        }
    }
}
