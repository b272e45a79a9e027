package springs;

import android.view.Choreographer;

import java.util.ArrayList;

import androidx.activity.d_2;
import androidx.emoji2.text.r_2;
import collections.SimpleMap;

/**
 * Stand-in for androidx.dynamicanimation.animation.AnimationHandler: the running springs
 * (callbacks), their delayed starts, and the frame runnable (d_2 kind 12) posted each frame.
 */
public class SpringFrameHandler {
    public final ArrayList<Object> callbacks = new ArrayList<>();
    public final SimpleMap<Object, Long> delayedStartTimes = new SimpleMap<>();
    public boolean listDirty;
    public float durationScale = 1.0F;
    public final r_2 scaleListenerHolder = new r_2(null);
    public final r_2 choreographerHolder = new r_2(null);
    public final Dispatcher dispatcher = new Dispatcher(this);
    public final d_2 frameRunnable = new d_2(this, 12);

    public static final class Dispatcher {
        public final Object owner;

        public Dispatcher(Object owner) {
            this.owner = owner;
        }
    }

    /**
     * Takes no start delay, so nothing here fills delayedStartTimes, while the library's
     * addAnimationFrameCallback also takes a delay.
     */
    public void addCallback(SpringMotion motion) {
        if (callbacks.isEmpty()) {
            if (choreographerHolder.a == null) {
                choreographerHolder.a = Choreographer.getInstance();
            }
            ((Choreographer) choreographerHolder.a).postFrameCallback(new FrameCallbackAdapter(frameRunnable, 0));
        }
        if (!callbacks.contains(motion)) {
            callbacks.add(motion);
        }
    }
}
