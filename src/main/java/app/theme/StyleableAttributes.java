/*
 * Holds the ordered list of theme attribute ids that the custom views resolve against the current
 * theme.
 */
package app.theme;

import com.tssystems.photomate3.R;

/**
 * Theme attributes that the custom views read from the current theme by index: 6 is the text
 * colour (ButtonSeekBar's value text), 8 the background colour (HistogramViewV2).
 */
public final class StyleableAttributes {
    /**
     * The order is part of the contract: inserting or removing an entry shifts the indices the
     * views read, such as 6 and 8.
     */
    public static final int[] themeAttributes = {
            R.attr.colorPrimary,
            R.attr.colorPrimaryDark,
            R.attr.colorSecondary,
            R.attr.colorOnPrimary,
            android.R.attr.colorAccent,
            android.R.attr.colorControlNormal,
            android.R.attr.textColorPrimary,
            android.R.attr.textColorSecondary,
            android.R.attr.colorBackground,
    };

    private StyleableAttributes() {
    }
}
