/*
 * A timer callback that moves work to the UI thread. Each run posts a DeferredUiRunnable of kind
 * 1, carrying this task and its token, to the develop activity.
 */
package com.elrelia.component.activity;

import java.util.TimerTask;

public final class UiPostTimerTask extends TimerTask {
    public final Develop develop;
    public final int token;

    public UiPostTimerTask(final Develop develop, final int token) {
        this.develop = develop;
        this.token = token;
    }

    @Override
    public final void run() {
        develop.runOnUiThread(new DeferredUiRunnable(this, token, 1));
    }
}
