package springs;

/** Stand-in for DynamicAnimation.MassState: value and velocity after a step. */
public class MotionState {
    public float value;
    public float velocity;
}
