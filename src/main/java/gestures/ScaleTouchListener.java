/*
 * Routes each touch on a view to a ScaleGestureDetector. The view's own handling is blocked only
 * while a pinch is in progress.
 */
package gestures;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Feeds the touches of a view to a scale gesture detector (pinch to change the grid's columns)
 * and lets the view handle them too (kind 2: the gallery grid keeps scrolling).
 */
public final class ScaleTouchListener implements View.OnTouchListener {
    public final ScaleGestureDetector detector;
    public final int kind;

    public ScaleTouchListener(ScaleGestureDetector detector, int kind) {
        this.detector = detector;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is passed on, so the detector sees each gesture from down to up and can
        // track two pointers.
        detector.onTouchEvent(event);
        // While two fingers pinch, the grid must not scroll as well.
        return detector.isInProgress();
    }
}
