package solver;

/** Stand-in for androidx.constraintlayout.core.ArrayRow. */
public class SolverRow {
}
