/*
 * Callback pair through which a run reports its item count and its current position.
 */
package ui;

/** Shows how far a run over several items has got: the current position out of count. */
public interface ProgressDisplay {
    void setPosition(int position);

    void setCount(int count);
}
