package solver;

/** Stand-in for androidx.constraintlayout.core.ArrayRow (ConstraintLayout is not served). */
public class SolverRow {
}
