/*
 * onCreate counts the clipboard images, builds a StackingProgress on this screen's own bar and
 * message view, and starts a StackingThread. That thread gets this activity, the listener and the
 * options read from the intent. The cancel button, StackingProgress and the thread share one flag
 * array, so cancelling only sets that flag.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.filebrowser.ExtendedFile;
import app.gallery.StackingListener;
import app.gallery.StackingThread;
import app.gallery.ViewHelper;

import com.tssystems.photomate3.R;

/**
 * Runs a stacking batch set up in StackingSetupActivity on the images in the clipboard, shows its
 * progress, then opens the result: a combined image in Develop, a panorama in QuickView.
 */
public class StackingWorkerActivity extends BaseActivity {
    /** Pixel counts of the panorama resolutions, in R.array.panoramaResolutions order; the full size entry follows them. */
    public static final int[] PANORAMA_PIXELS = {1000000, 2000000, 4000000, 8000000, 16000000};

    /**
     * A one-element array, so the listener and the thread hold the same slot and see each other's
     * writes to it.
     */
    public final boolean[] cancelFlags = new boolean[1];
    public StackingProgress dialogFragment;
    public StackingThread thread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while the batch runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ViewHelper.setTintedContentView(this, R.layout.stacking_worker);
        setTitle(R.string.stackingDialog);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // the images are the clipboard entries, stored from index 0 without gaps
        int count = 0;
        while (!preferences.getString("clipboard" + count, "").equals("")) {
            count++;
        }
        this.dialogFragment = new StackingProgress(this.cancelFlags,
                (ProgressBar) findViewById(R.id.stackingProgress), (TextView) findViewById(R.id.stackingMessage), count);
        findViewById(R.id.stackingCancel).setOnClickListener(new MultiActionClickListener(this, 2));

        Intent intent = getIntent();
        // mode is the spinner position of R.array.stackingModes: 0 panorama, 1 average, 2 median,
        // 3 maximum, 4 minimum, 5 add, 6 HDR
        int mode = intent.getIntExtra("mode", 0);
        int format = intent.getIntExtra("format", 0);
        // The default is one past the table, which is the full-size entry.
        int resolution = intent.getIntExtra("resolution", PANORAMA_PIXELS.length);
        boolean align = intent.getBooleanExtra("align", false);
        // E.g. resolution 2 gives 4000000 pixels; the full-size entry, or any index past the
        // table, gives 0.
        int targetSize = resolution < PANORAMA_PIXELS.length ? PANORAMA_PIXELS[resolution] : 0;
        // combined images go to Develop, so they are worked in 16 bits; panoramas in 8
        boolean use16Bit = mode != 0;
        this.thread = new StackingThread(this.cancelFlags, preferences, this, this.dialogFragment, mode, use16Bit, targetSize, null, align, format);
        this.thread.start();
    }

    /** Opens a stacking result: in Develop (with this screen's filters) or in QuickView. */
    public final void openResult(ExtendedFile file, boolean develop) {
        Intent intent;
        if (develop) {
            // Develop gets an intent that carries this screen's filters plus the file name.
            intent = ViewHelper.createIntentWithFilters(this, Develop.class);
            intent.putExtra("fileName", file.toString());
        } else {
            intent = new Intent(this, QuickView.class);
            intent.putExtra("fileName", file.toString());
            // The parent folder goes along as path when there is one; otherwise only the file name
            // is sent.
            ExtendedFile parent = file.getParentFile();
            if (parent != null) {
                intent.putExtra("path", parent.toString());
            }
        }
        startActivity(intent);
    }

    /**
     * The progress shown while stacking; cancelling it stops the run before the next image.
     */
    public static final class StackingProgress implements StackingListener, DialogInterface.OnCancelListener {
        public final boolean[] cancelFlags;
        public final ProgressBar progressBar;
        public final TextView messageView;

        public StackingProgress(boolean[] cancelFlags, ProgressBar progressBar, TextView messageView, int max) {
            this.cancelFlags = cancelFlags;
            this.progressBar = progressBar;
            this.messageView = messageView;
            // The bar's maximum is the image count; e.g. 5 images give a range of 0 to 5.
            progressBar.setMax(max);
        }

        @Override
        public void setProgress(int progress) {
            this.progressBar.setProgress(progress);
        }

        @Override
        public int getIndex() {
            // The bar's position is the only store of the current index, so setProgress and
            // getIndex always agree.
            return this.progressBar.getProgress();
        }

        @Override
        public void showMessage(String message) {
            this.messageView.setText(message);
        }

        @Override
        public void cancel() {
            // Only sets the flag; stopping is left to the thread.
            this.cancelFlags[0] = true;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // A cancelled dialog stops the run the same way as the cancel action.
            cancel();
        }
    }
}
