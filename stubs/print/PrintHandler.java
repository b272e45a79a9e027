package print;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.print.PrintHelper;

/**
 * Stand-in for androidx.print.PrintHelper under the name, and the public scale mode field, that the
 * decompiled code uses; the printing is handed on to support-v4's PrintHelper (a final class).
 */
public final class PrintHandler {
    public static final int SCALE_MODE_FIT = PrintHelper.SCALE_MODE_FIT;
    public static final int SCALE_MODE_FILL = PrintHelper.SCALE_MODE_FILL;

    public final Activity activity;
    public int scaleMode = SCALE_MODE_FILL;

    /** PrintHelper(Context). */
    public PrintHandler(Activity activity) {
        this.activity = activity;
    }

    public void printBitmap(String jobName, Bitmap bitmap) {
        PrintHelper helper = new PrintHelper(activity);
        helper.setScaleMode(scaleMode);
        helper.printBitmap(jobName, bitmap);
    }
}
