/*
 * Immutable pair of a grid column count and the grid kind it belongs to.
 */
package layout;

/** A column count of the grid and the kind of grid it is for (2: large thumbnails, 1: small). */
public final class ColumnSpec {
    public final int columns;
    public final int kind;

    public ColumnSpec(int columns, int kind) {
        this.columns = columns;
        this.kind = kind;
    }
}
