/*
 * A check that is run repeatedly; each call gets the previous State back.
 */
package checks;

/** A check that takes the state of an earlier run (or none) and returns the new state. */
public interface Check {
    State apply(State state);
}
