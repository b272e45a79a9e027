package app.gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import com.elrelia.component.activity.Develop;
import com.elrelia.component.activity.Gallery;

/**
 * A result callback (permission requests and dialogs call back through it) and the app's shared
 * screen helpers.
 */
public abstract class ViewHelper {
    /** The callback waiting for the answer to the pending permission request. */
    public static ViewHelper pendingCallback;

    public void onGranted() {
    }

    public void onCancelled() {
    }

    /** Asks for the permissions; the answer comes back through BaseActivity to the callback. */
    public static void requestPermission(Activity activity, String[] permissions, ViewHelper callback) {
        pendingCallback = callback;
        activity.requestPermissions(permissions, 1);
    }

    /** An intent for another mode's screen that carries over the filters of the current one. */
    public static Intent createIntentWithFilters(Activity activity, Class<?> target) {
        return withFilters(activity, new Intent(activity, target));
    }

    private static Intent withFilters(Activity activity, Intent intent) {
        if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
            intent.putExtras(activity.getIntent().getExtras());
        }
        return intent;
    }

    public static void startDevelopForResult(Activity host, int requestCode) {
        host.startActivityForResult(createIntentWithFilters(host, Develop.class), requestCode);
    }

    public static void openQuickView(Activity host) {
        host.startActivityForResult(withFilters(host,
                new Intent().setClassName(host, "com.elrelia.component.activity.QuickView")), -1);
    }

    /** Closes a mode screen that was opened on top of the gallery; the gallery itself stays. */
    public static void finishUnlessGallery(Activity activity) {
        if (!(activity instanceof Gallery)) {
            activity.finish();
        }
    }

    public static void hideSystemBars(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        WindowInsetsController controller = decor.getWindowInsetsController();
        if (controller != null) {
            controller.hide(WindowInsets.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }
}
