package widget;

import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;

/**
 * Stand-in for androidx.appcompat.widget.ToolbarWidgetWrapper: the
 * action bar state kept for a Toolbar (display options bits: 4 home as up, 8 show title).
 */
public class ToolbarWrapper {
    public final Toolbar toolbar;
    public boolean titleSet;
    public CharSequence title;
    public int displayOptions;
    public Drawable navigationIcon;
    public Drawable defaultNavigationIcon;
    public CharSequence homeDescription;

    public ToolbarWrapper(Toolbar toolbar) {
        this.toolbar = toolbar;
        this.title = toolbar.getTitle();
        this.defaultNavigationIcon = toolbar.getNavigationIcon();
        this.displayOptions = 8 | 4;
    }

    /** The navigation button's description, shown when home as up is on. */
    public void updateHomeDescription() {
        if ((displayOptions & 4) != 0) {
            // An empty or null description is passed on as it is, while the library's wrapper
            // falls back to its default up description.
            toolbar.setNavigationContentDescription(homeDescription);
        }
    }
}
