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

    /**
     * A faded copy of an icon for placeholders: each channel halved plus 60, alpha halved (white
     * 255 becomes 187).
     */
    public static android.graphics.Bitmap applyFadeFilter(android.graphics.Bitmap bitmap) {
        android.graphics.Bitmap faded = android.graphics.Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColorFilter(new android.graphics.ColorMatrixColorFilter(new float[]{
                0.5f, 0, 0, 0, 60,
                0, 0.5f, 0, 0, 60,
                0, 0, 0.5f, 0, 60,
                0, 0, 0, 0.5f, 0}));
        new android.graphics.Canvas(faded).drawBitmap(bitmap, 0, 0, paint);
        return faded;
    }

    /**
     * A long press selects every item from the last selected one before position up to position;
     * an item that is already selected is left alone. With nothing selected before it, selection
     * starts at item 0.
     */
    public static void updateGridSelection(android.widget.GridView view, SelectionCallback adapter, int position) {
        if (adapter.isItemSelectable(position))
            return;
        int lastItem = 0;
        for (int i = 0; i < position; i++) {
            if (adapter.isItemSelectable(i))
                lastItem = i;
        }
        for (int i = lastItem; i <= position; i++)
            adapter.setSelectedCount(i);
        view.invalidateViews();
        if (adapter.getActionMode() != null)
            adapter.getActionMode().invalidate();
    }

    /** A colour filter that shows a drawable in grey tones (saturation 0). */
    public static android.graphics.ColorMatrixColorFilter createGrayscaleFilter() {
        android.graphics.ColorMatrix matrix = new android.graphics.ColorMatrix();
        matrix.setSaturation(0f);
        return new android.graphics.ColorMatrixColorFilter(matrix);
    }

    public void onGranted() {
    }

    public void onCancelled() {
    }

    /** The XMP template chosen in a template dialog (DialogClickListener kind 0). */
    public void onTemplateSelected(app.crop.XmpTemplate template) {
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
