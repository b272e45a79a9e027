package com.elrelia.component.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import com.tssystems.photomate3.R;

import app.gallery.ViewHelper;

/**
 * The launcher: asks for access to the photos, keeps the licence state, then opens Gallery and
 * finishes.
 */
public class Gallery2 extends BaseActivity {
    public static final String[] permissions = Build.VERSION.SDK_INT >= 33
            ? new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
            : new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PERMISSIONS = permissions;
    public static final AccessState accessState = new AccessState();

    /** Whether this process has passed the gate with access to the photos. */
    public static final class AccessState {
        public volatile boolean granted;

        public final boolean isGranted() {
            return granted;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        checkPermission(new StartCallback(this));
    }

    public static boolean lacksStoragePermission(Context context) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /** Runs the callback at once when access is granted, else asks for it first. */
    public final void checkPermission(ViewHelper callback) {
        if (!lacksStoragePermission(this)) {
            callback.onGranted();
        } else {
            ViewHelper.requestPermission(this, permissions, callback);
        }
    }

    public final void retry() {
        checkPermission(new StartCallback(this));
    }

    public final void openAppSettings() {
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null)));
    }

    /** Access was refused: explains why it is needed and offers to ask again or open the settings. */
    public final void finishAccessRequest(boolean denied) {
        if (!denied) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.accessNeeded)
                .setPositiveButton(R.string.permissionRetry, new ConfirmDialogListener(this, 0))
                .setNeutralButton(R.string.permissionSettings, (dialog, which) -> openAppSettings())
                .setNegativeButton(R.string.cancel, new ConfirmDialogListener(this, 1))
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    public final void showPermissionError() {
        Toast.makeText(this, R.string.errorSorry, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * The intent that opens Gallery; with forward, the launch intent's action, data and extras go
     * along (an image handed to the app).
     */
    public static Intent buildIntent(Activity activity, boolean forward) {
        Intent intent = new Intent(activity, Gallery.class);
        Intent source = activity.getIntent();
        if (forward && source != null) {
            intent.setAction(source.getAction());
            intent.setDataAndType(source.getData(), source.getType());
            if (source.getExtras() != null) {
                intent.putExtras(source.getExtras());
            }
            intent.removeExtra("force");
        }
        return intent;
    }

    /** Every other screen reports here when it is created: the time of the last licence check. */
    public static void onActivityCreate(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putLong("dsagfdsgv78e2ndscvzan", System.currentTimeMillis()).apply();
    }

    /** The start's permission answer: opens Gallery, or explains why access is needed. */
    static final class StartCallback extends ViewHelper {
        final Gallery2 gallery2;

        StartCallback(Gallery2 gallery2) {
            this.gallery2 = gallery2;
        }

        @Override
        public void onGranted() {
            accessState.granted = true;
            try {
                gallery2.startActivity(buildIntent(gallery2, true));
            } catch (Throwable unused) {
                try {
                    gallery2.startActivity(buildIntent(gallery2, false));
                } catch (Throwable unused2) {
                    gallery2.showPermissionError();
                    return;
                }
            }
            gallery2.finish();
        }

        @Override
        public void onCancelled() {
            gallery2.finishAccessRequest(true);
        }
    }
}
