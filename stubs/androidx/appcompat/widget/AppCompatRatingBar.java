package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Stand-in for androidx.appcompat.widget.AppCompatRatingBar (AppCompat): the framework's
 * RatingBar does the work.
 */
public class AppCompatRatingBar extends RatingBar {
    /**
     * Skips the progress drawable tinting that AppCompatRatingBar loads from attributes.
     */
    public AppCompatRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
