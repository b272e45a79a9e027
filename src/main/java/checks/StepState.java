/*
 * Mutable flags that a two-step Check updates between runs.
 */
package checks;

/** State of a two-step check: which steps passed, and whether one failed. */
public class StepState extends State {
    public boolean failed;
    public boolean firstDone;
    public boolean secondDone;
}
