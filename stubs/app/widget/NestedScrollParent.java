package app.widget;

/**
 * Stand-in for Material Components' MaterialCheckable.OnCheckedChangeListener, the internal
 * listener a Chip reports its checked state to (its ChipGroup's checkable group, reached through
 * ViewBridge.delegate). The app calls none of its methods.
 */
public interface NestedScrollParent {
}
