package springs;

/**
 * Stand-in for androidx.dynamicanimation.animation.SpringForce: a damped spring towards
 * finalPosition; updateValues advances it by deltaTime milliseconds.
 */
public class SpringParams {
    public double finalPosition;
    public double stiffness = 1500.0;
    public double dampingRatio = 0.5;
    public double velocityThreshold = 0.75;
    public double valueThreshold = 0.75 / 62.5;

    public MotionState updateValues(double value, double velocity, long deltaTime) {
        double dt = deltaTime / 1000.0;
        double omega = Math.sqrt(stiffness);
        double x = value - finalPosition;
        double v = velocity;
        // semi-implicit Euler in small steps
        int steps = (int) Math.max(1, Math.min(1000, Math.ceil(dt / 0.004)));
        // For example, deltaTime 10 gives dt 0.01, 3 steps and h about 0.0033. SpringForce instead
        // solves the damped spring in closed form, so its values differ slightly.
        double h = dt / steps;
        for (int i = 0; i < steps; i++) {
            double a = -omega * omega * x - 2 * dampingRatio * omega * v;
            v += a * h;
            x += v * h;
        }
        MotionState state = new MotionState();
        state.value = (float) (x + finalPosition);
        state.velocity = (float) v;
        return state;
    }
}
