/*
 * Holds a progress bar and its number line, and formats the line from the bar's current values.
 */
package progress;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress bar with a number line under it. numberFormat takes the progress and the max, e.g.
 * "%d MB/%d MB"; until the bar is there, progress and max wait in pendingProgress/pendingMax.
 */
public class ProgressPanel {
    public ProgressBar progressBar;
    public TextView numberText;
    public String numberFormat;
    public int pendingProgress;
    public int pendingMax;

    /** Writes the bar's progress and max into the number line. */
    public void refresh() {
        // Any missing part makes this a no-op, and pendingProgress and pendingMax are not read
        // here. Example: progress 3 of max 10 with "%d MB/%d MB" shows 3 MB/10 MB.
        if (progressBar == null || numberText == null || numberFormat == null) {
            return;
        }
        numberText.setText(String.format(numberFormat, progressBar.getProgress(), progressBar.getMax()));
    }
}
