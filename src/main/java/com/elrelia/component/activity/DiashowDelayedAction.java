/*
 * Runs slideshow work that was posted for later, chosen by mode. Mode 0 advances one image forward
 * as a non-user step. Any other mode hides the controls view if there is one.
 */
package com.elrelia.component.activity;

import android.view.View;

public final class DiashowDelayedAction implements Runnable {
    public final int mode;
    public final diashow diashow;

    public DiashowDelayedAction(diashow slideshow, int i) {
        this.mode = i;
        this.diashow = slideshow;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.diashow.navigateBy(1, false);
                break;
            default:
                View view = this.diashow.controlsView;
                if (view != null) {
                    // 8 is View.GONE, so the controls take no layout space.
                    view.setVisibility(8);
                    break;
                }
                break;
        }
    }
}
