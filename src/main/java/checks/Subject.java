/*
 * The two yes/no tests that a two-step Check evaluates.
 */
package checks;

/** What a two-step Check asks. */
public interface Subject {
    boolean passesFirst();
    boolean passesSecond();
}
