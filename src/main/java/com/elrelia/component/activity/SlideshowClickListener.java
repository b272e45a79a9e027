/*
 * Click handler for the diashow controls. Mode 0 steps back one item, mode 1 steps forward one,
 * mode 2 ends the slideshow with a result, and any other mode toggles pause.
 */
package com.elrelia.component.activity;

import android.view.View;

public final class SlideshowClickListener implements View.OnClickListener {
    public final int mode;
    public final diashow slideshow;

    public SlideshowClickListener(final diashow slideshow, final int mode) {
        super();
        this.mode = mode;
        this.slideshow = slideshow;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            case 0: {
                final diashow slideshow4 = this.slideshow;
                final int default_DELAY4 = diashow.DEFAULT_INDEX;
                // Both navigation buttons pass true as the second argument; only the step of -1 or
                // +1 differs.
                slideshow4.navigateBy(-1, true);
                return;
            }
            case 1: {
                final diashow slideshow3 = this.slideshow;
                final int default_DELAY3 = diashow.DEFAULT_INDEX;
                slideshow3.navigateBy(1, true);
                return;
            }
            case 2: {
                final diashow slideshow2 = this.slideshow;
                final int default_DELAY2 = diashow.DEFAULT_INDEX;
                slideshow2.finishWithResult();
                return;
            }
            default: {
                final diashow slideshow = this.slideshow;
                // The new state is the inverse of the current paused flag, so repeated taps
                // alternate between paused and running.
                slideshow.setPaused(!slideshow.paused);
                return;
            }
        }
    }
}
