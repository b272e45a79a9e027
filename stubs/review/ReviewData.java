package review;

import android.app.PendingIntent;

/**
 * Stand-in for Play In-App Review's ReviewInfo: the intent of the review screen and whether the
 * flow shows nothing (isNoOp).
 */
public final class ReviewData {
    public final PendingIntent confirmationIntent;
    public final boolean isNoOp;

    public ReviewData(PendingIntent confirmationIntent, boolean isNoOp) {
        this.confirmationIntent = confirmationIntent;
        this.isNoOp = isNoOp;
    }
}
