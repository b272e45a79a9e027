package springs;

import android.animation.ValueAnimator;

/** Stand-in for AnimationHandler's duration scale listener (API 33): keeps the handler's scale. */
public final class ScaleChangeListener implements ValueAnimator.DurationScaleChangeListener {
    public final SpringFrameHandler handler;

    public ScaleChangeListener(SpringFrameHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onChanged(float scale) {
        handler.durationScale = scale;
    }
}
