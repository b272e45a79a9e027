package androidx.appcompat.widget;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

/** Stand-in for AppCompat's ActionBarContainer: its background is the action bar's. */
public class ActionBarContainer extends FrameLayout {
    private final ActionBar actionBar;

    public ActionBarContainer(Context context, ActionBar actionBar) {
        super(context);
        this.actionBar = actionBar;
    }

    /**
     * Also passes the background to the framework ActionBar; AppCompat's container only draws it
     * itself.
     */
    public void setPrimaryBackground(Drawable background) {
        setBackground(background);
        actionBar.setBackgroundDrawable(background);
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        actionBar.setElevation(elevation);
    }
}
