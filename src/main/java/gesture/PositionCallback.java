/*
 * Receives the item index that a gesture or scroll ended on.
 */
package gesture;

/** Told the position (an item index) that a gesture or scroll has settled on. */
public interface PositionCallback {
    void onPosition(int position);
}
