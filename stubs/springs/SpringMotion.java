package springs;

import java.util.ArrayList;

/** Stand-in for androidx.dynamicanimation.animation.SpringAnimation: one running spring. */
public class SpringMotion {
    /**
     * One handler is shared by all threads, while the library's AnimationHandler keeps one per
     * thread.
     */
    private static final SpringFrameHandler HANDLER = new SpringFrameHandler();

    public long lastFrameTime;
    public float value;
    public float velocity;
    public boolean endRequested;
    public float pendingPosition = Float.MAX_VALUE;
    public SpringParams spring = new SpringParams();
    public boolean running;
    public boolean startValueSet;
    public final ArrayList<Object> endListeners = new ArrayList<>();
    public final ArrayList<ValueListener> updateListeners = new ArrayList<>();

    public interface ValueListener {
        void onValue(SpringMotion motion, float value);
    }

    public static SpringFrameHandler getHandler() {
        return HANDLER;
    }

    public void setValue(float value) {
        for (ValueListener listener : updateListeners) {
            listener.onValue(this, value);
        }
    }
}
