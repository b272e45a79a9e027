/*
 * Builds the About screen, wiring each row to a click listener identified by an index, and runs a
 * synthetic rendering benchmark on a plain background thread. The measured time flows into
 * showBenchmarkResult, which maps it to a preview size index and offers to store that index. The
 * static helpers take the activity and the run's data as arguments instead of reading fields.
 */
package com.elrelia.component.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.elrelia.component.view.ExtendedImageView;
import com.google.android.gms.internal.ads.d5_2;
import com.tssystems.photomate3.R;

import alert.AlertParams;
import dialog.DialogBuilder;

/**
 * About: back to the gallery, the vendor's site, third party licences, help, device and GPU
 * information, the supported cameras, rating the app, and a benchmark whose result can be
 * submitted to the vendor's statistics.
 */
public class AboutActivity extends BaseActivity {
    /** Preview sizes the benchmark recommends, by its time: below 1.5 s, 3 s, 6 s, else. */
    static final long[] BENCHMARK_LIMITS_MS = {1500, 3000, 6000};
    /**
     * Indexed by how many limits the time reached: 2500 ms passes only 1500, so level 1 picks
     * index 3, while 7000 ms passes all three and picks 1. Each value indexes
     * ExtendedImageView.xmpResolutions.
     */
    static final int[] BENCHMARK_QUALITY_INDEX = {4, 3, 2, 1};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // The version text comes from collectDeviceInfo, so a failed package lookup shows an empty
        // name.
        DeviceInfo info = collectDeviceInfo(this);
        ((TextView) findViewById(R.id.aboutVersion)).setText(getString(R.string.aboutVersion, info.versionName, info.buildNumber));
        // The index passed to each AboutClickListener selects its action, so changing these rows
        // must keep the numbers.
        findViewById(R.id.aboutGallery).setOnClickListener(new AboutClickListener(this, 0));
        findViewById(R.id.splash).setOnClickListener(new AboutClickListener(this, 1));
        findViewById(R.id.aboutSite).setOnClickListener(new AboutClickListener(this, 2));
        findViewById(R.id.aboutLicenses).setOnClickListener(new AboutClickListener(this, 3));
        findViewById(R.id.aboutHelp).setOnClickListener(new AboutClickListener(this, 4));
        findViewById(R.id.aboutDeviceInfo).setOnClickListener(new AboutClickListener(this, 5));
        findViewById(R.id.aboutCameraList).setOnClickListener(new AboutClickListener(this, 6));
        findViewById(R.id.aboutRate).setOnClickListener(new ActionClickListener(this, 0, getPackageName()));
        findViewById(R.id.aboutBenchmark).setOnClickListener(v -> runBenchmark());
        // The extra defaults to false, so a normal launch shows the splash and waits for a tap.
        if (getIntent().getBooleanExtra("runBenchmark", false)) {
            // Opened to run the benchmark (from the gallery's hint): no splash in front of it.
            findViewById(R.id.splash).setVisibility(android.view.View.GONE);
            runBenchmark();
        }
    }

    public final void showHelp() {
        // Catching Throwable covers a help address that no installed app can open, which
        // startActivity reports by throwing.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.photoMateHelp))));
        } catch (Throwable t) {
            Toast.makeText(this, R.string.errorSorry, Toast.LENGTH_LONG).show();
        }
    }

    /** The device, its screen and this app's version. */
    public static DeviceInfo collectDeviceInfo(Context activity) {
        DeviceInfo info = new DeviceInfo(activity);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        info.displayWidth = dm.widthPixels;
        info.displayHeight = dm.heightPixels;
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            info.versionName = pi.versionName;
            // The long version code is narrowed to int, keeping only its low 32 bits.
            info.buildNumber = (int) pi.getLongVersionCode();
        } catch (Throwable t) {
            // Any lookup failure leaves an empty version name; buildNumber is not set on that
            // path.
            info.versionName = "";
        }
        return info;
    }

    public static DeviceInfo getDeviceInfo(Context activity) {
        // Delegates unchanged to collectDeviceInfo.
        return collectDeviceInfo(activity);
    }

    /** Runs the benchmark in the background with a progress, then shows its result. */
    public final void runBenchmark() {
        // The dialog is indeterminate and cannot be cancelled, so the user waits for the whole
        // run.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.benchmarkRunning));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        // The measurement runs on a new thread so the UI keeps drawing; the result comes back
        // through runOnUiThread.
        new Thread(() -> {
            final long result = measureBenchmark();
            runOnUiThread(() -> {
                // The dialog is dismissed only while the activity is alive, and the result dialog
                // is skipped once the activity is finishing or destroyed.
                if (!isDestroyed()) {
                    progress.dismiss();
                }
                if (!isFinishing() && !isDestroyed()) {
                    showBenchmarkResult(result);
                }
            });
        }).start();
    }

    /**
     * Milliseconds for a fixed amount of develop-like work on a 12 MP image: colour matrix
     * passes, downscaling and upscaling.
     */
    static long measureBenchmark() {
        long start = System.currentTimeMillis();
        // Two 4000×3000 ARGB_8888 bitmaps take 48 MB each, so the run needs that much heap.
        Bitmap source = Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888);
        Canvas sourceCanvas = new Canvas(source);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Sixteen 250 px stripes span the 4000 px width; each channel is i·0x0f, giving a grey
        // ramp that starts at black.
        for (int i = 0; i < 16; i++) {
            paint.setColor(0xff000000 | (i * 0x0f0f0f));
            sourceCanvas.drawRect(i * 250, 0, i * 250 + 250, 3000, paint);
        }
        Bitmap target = Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        ColorMatrix matrix = new ColorMatrix();
        // Eight passes raise the saturation from 0.5 to 1.2 in steps of 0.1. Each pass draws the
        // filtered source, shrinks the result to a quarter per side and stretches it back with
        // filtering.
        for (int pass = 0; pass < 8; pass++) {
            matrix.setSaturation(0.5f + pass * 0.1f);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            canvas.drawBitmap(source, 0, 0, paint);
            Bitmap small = Bitmap.createScaledBitmap(target, 1000, 750, true);
            paint.setColorFilter(null);
            canvas.drawBitmap(small, null, new Rect(0, 0, 4000, 3000), paint);
            // Each pass frees its small bitmap at once, so no more than one small bitmap exists at
            // a time.
            small.recycle();
        }
        source.recycle();
        target.recycle();
        // The time includes allocation and drawing, and max with 1 keeps the result at no less
        // than 1 ms.
        return Math.max(1, System.currentTimeMillis() - start);
    }

    /**
     * The result with the preview quality it suggests (applied when the box is ticked), to close
     * or to submit.
     */
    public final void showBenchmarkResult(long result) {
        int level = 0;
        // Counts how many limits the time reaches, so level ends between 0 and 3, which always
        // fits the four quality entries.
        while (level < BENCHMARK_LIMITS_MS.length && result >= BENCHMARK_LIMITS_MS[level]) {
            level++;
        }
        int position = BENCHMARK_QUALITY_INDEX[level];
        String label = ExtendedImageView.xmpResolutions[position] + " px";
        // The holder's ActivityHolder has no user yet (null).
        d5_2 holder = new d5_2(result, new ActivityHolder(this, result, null, collectDeviceInfo(this)));
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(getString(R.string.benchmarkApplyQuality, label));
        DialogBuilder builder = new DialogBuilder(this);
        AlertParams params = (AlertParams) builder.params;
        params.title = getString(R.string.benchmarkResult, result);
        params.view = checkBox;
        params.cancelable = true;
        // Cancel, submit and close all get the same box, index and label; the two buttons differ
        // only by kinds 0 and 1.
        params.onCancelListener = new AboutCancelListener(holder, checkBox, position, label);
        builder.setPositiveButton(R.string.submitBenchmark, new AboutDialogClickListener(holder, checkBox, position, label, 0));
        builder.setNegativeButton(R.string.close, new AboutDialogClickListener(holder, checkBox, position, label, 1));
        builder.show();
    }

    /** Applies the suggested preview quality (index position, named label) when the box is ticked. */
    public static void applyChoice(AboutActivity activity, CheckBox checkBox, int position, String label) {
        // A missing or unticked box leaves the preference unchanged and shows nothing.
        if (checkBox == null || !checkBox.isChecked()) {
            return;
        }
        // Stores the index into the resolution table, not the pixel size; apply writes it in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("xmpPreviewQuality", position).apply();
        Toast.makeText(activity, label, Toast.LENGTH_SHORT).show();
    }

    /** Sends the result under the given user name to the vendor's benchmark statistics. */
    public static void submitName(AboutActivity activity, long result, String user, DeviceInfo deviceInfo) {
        // The progress cannot be cancelled and is handed to BenchmarkSubmitThread together with
        // the user, device and result.
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(activity.getString(R.string.submitBenchmark));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        new BenchmarkSubmitThread(activity, deviceInfo, user, result, progress).start();
    }

    /** The run's details: user, result and device. */
    public static void showResult(AboutActivity activity, long result, String user, DeviceInfo deviceInfo) {
        // Returns early for a finishing or destroyed activity, so no dialog is attached to a
        // closing screen.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        DialogBuilder builder = new DialogBuilder(activity);
        AlertParams params = (AlertParams) builder.params;
        params.title = activity.getString(R.string.benchmarkResult, result);
        // The argument order must match the placeholders of R.string.benchmarkDetails, and a null
        // user becomes empty text.
        params.message = activity.getString(R.string.benchmarkDetails, user == null ? "" : user, result,
                deviceInfo.model, deviceInfo.manufacturer, deviceInfo.releaseVersion, deviceInfo.sdkVersion,
                deviceInfo.displayWidth, deviceInfo.displayHeight);
        params.cancelable = true;
        builder.setPositiveButton(R.string.close, null);
        builder.show();
    }
}
