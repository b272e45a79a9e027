package solver;

/** Stand-in for androidx.constraintlayout.core.SolverVariable. */
public class SolverVariable {
    /** Goal strengths, one per strength level. */
    public final float[] strengths = new float[9];
}
