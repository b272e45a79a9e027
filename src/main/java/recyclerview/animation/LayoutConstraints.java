/*
 * Compares top and bottom against left and right under a bit mask. `matchesFlags` succeeds only
 * when every active comparison has an allowed outcome.
 */
package recyclerview.animation;

public final class LayoutConstraints {
    public int bottom;
    public int flags;
    public int left;
    public int right;
    public int top;

    // Each group of flag bits allows greater (1), equal (2) or less (4) for one comparison.
    public final boolean matchesFlags() {
        // The groups sit at shifts 0, 4, 8 and 12: top vs left, top vs right, bottom vs left and
        // bottom vs right. A group of zero is skipped. With flags 0x0002 and top 5, left 5, the
        // result is 2 & 2, so true; with top 6 it is 1 & 2 = 0, so false.
        int flags = this.flags;
        // Starts as the "equal" code and is overwritten only for greater or less.
        int bottomVsRight = 2;
        if ((flags & 7) != 0) {
            int top = this.top;
            int left = this.left;
            if (((top > left ? 1 : (top == left ? 2 : 4)) & flags) == 0) {
                return false;
            }
        }
        if ((flags & 0x70) != 0) {
            int top = this.top;
            int right = this.right;
            if (((top > right ? 1 : (top == right ? 2 : 4)) << 4 & flags) == 0) {
                return false;
            }
        }
        if ((flags & 0x700) != 0) {
            int bottom = this.bottom;
            int left = this.left;
            if (((bottom > left ? 1 : (bottom == left ? 2 : 4)) << 8 & flags) == 0) {
                return false;
            }
        }
        if ((flags & 0x7000) != 0) {
            int bottom = this.bottom;
            int right = this.right;
            if (bottom > right) {
                bottomVsRight = 1;
            } else if (bottom != right) {
                bottomVsRight = 4;
            }
            if ((flags & bottomVsRight << 12) == 0) {
                return false;
            }
        }
        return true;
    }
}
