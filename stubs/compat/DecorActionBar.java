package compat;

import widget.ToolbarWrapper;

/**
 * Stand-in for androidx.appcompat.app.WindowDecorActionBar: the action
 * bar of a Toolbar; decorToolbar is its ToolbarWrapper.
 */
public class DecorActionBar {
    public final Object decorToolbar;

    public DecorActionBar(ToolbarWrapper decorToolbar) {
        this.decorToolbar = decorToolbar;
    }

    /** Sets the option bits under mask; bit 8 shows the title, bit 4 the home button. */
    public void setDisplayOptions(int options, int mask) {
        ToolbarWrapper wrapper = (ToolbarWrapper) decorToolbar;
        wrapper.displayOptions = (wrapper.displayOptions & ~mask) | (options & mask);
        wrapper.toolbar.setTitle((wrapper.displayOptions & 8) != 0 ? wrapper.title : null);
        wrapper.toolbar.setNavigationIcon((wrapper.displayOptions & 4) != 0 ? wrapper.navigationIcon : null);
    }
}
