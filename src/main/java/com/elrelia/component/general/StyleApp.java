/*
 * Applies theme-dependent color filters to icons, menus and view trees. A filter exists unless the
 * theme is ThemeBlack: then every styled drawable is inverted channel by channel. Folder bitmaps
 * are dimmed only under ThemeBlack. setContentView inflates and styles a layout and, when filters
 * apply, restyles it every 200 ms until the activity finishes.
 */
package com.elrelia.component.general;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.elrelia.component.activity.Preferences;
import com.elrelia.component.view.AddLayerButton;
import com.elrelia.component.view.CropImageView;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.FixedColorAutofitTextView;
import com.elrelia.component.view.FixedColorButton;
import com.elrelia.component.view.FixedColorImageView;
import com.tssystems.photomate3.R;

public class StyleApp {

    /**
     * Draws the source into a new bitmap of the same size and config through the folder filter.
     * Under other themes the filter is null, so the result is a plain copy.
     */
    public static Bitmap applyFolderFilter(Context context, Bitmap bitmap) {
        int theme = Preferences.getTheme(context);
        Bitmap bmpMonochrome = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(bmpMonochrome);
        Paint paint = new Paint();
        paint.setColorFilter(getFolderColorFilter(theme));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return bmpMonochrome;
    }

    public static ColorFilter getColorFilter(Context context) {
        // Under ThemeBlack an identity matrix is returned, so callers always get a non-null filter
        // that leaves colors unchanged.
        if (!hasColorFilters(context))
            return new ColorMatrixColorFilter(new ColorMatrix());
        // Each color channel becomes 255 minus its value, while alpha is unchanged: black (0)
        // becomes 255, and 200 becomes 55.
        float[] mat = new float[]
                {
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0
                };

        return new ColorMatrixColorFilter(mat);
    }

    private static ColorFilter getFolderColorFilter(int theme) {
        float[] mat = null;
        // Halves each channel and adds 60, and also halves alpha: white 255 becomes 187.5 and
        // black becomes 60.
        if (theme == R.style.ThemeBlack)
            mat = new float[]
                    {
                            0.5f, 0, 0, 0, 60,
                            0, 0.5f, 0, 0, 60,
                            0, 0, 0.5f, 0, 60,
                            0, 0, 0, 0.5f, 0
                    };

        return mat == null ? null : new ColorMatrixColorFilter(mat);
    }

    public static Bitmap getResourceAndApplyFolderFilter(Context context, int resource) {
        return applyFolderFilter(context, BitmapFactory.decodeResource(context.getResources(), resource));
    }

    public static Drawable getStyledIcon(Context context, int id) {
        Drawable drawable = context.getResources().getDrawable(id);
        drawable.setColorFilter(getColorFilter(context));
        return drawable;
    }

    private static boolean hasColorFilters(Context context) {
        // Filters are on for every theme except ThemeBlack.
        return Preferences.getTheme(context) != R.style.ThemeBlack;
    }

    /**
     * Null drawables are skipped, so views without a background or compound drawable are safe to
     * pass.
     */
    private static void setColorFilter(Drawable drawable, Context context) {
        if (drawable != null)
            drawable.setColorFilter(getColorFilter(context));
    }

    public static void setContentView(final Activity context, final int layoutId) {
        final View view = LayoutInflater.from(context).inflate(layoutId, null);
        styleView(view, context);
        if (context.getActionBar() != null)
            styleView(context.getActionBar().getCustomView(), context);
        context.setContentView(view);

        // Without filters there is nothing to refresh, so no polling thread is started.
        if (!hasColorFilters(context))
            return;

        // keep restyling the views so that changed or added ones get the filter as well
        new Thread() {
            public void run() {
                while (!context.isFinishing()) {
                    // The styling pass is posted to the UI thread because views must only be
                    // touched there.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            styleView(view, context);
                            if (context.getActionBar() != null)
                                styleView(context.getActionBar().getCustomView(), context);
                        }
                    });
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public static void styleMenu(Menu menu, Context context) {
        ColorFilter colorFilter = getColorFilter(context);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            Drawable drawable = menuItem.getIcon();
            drawable.setColorFilter(colorFilter);
        }
    }

    /**
     * Walks the tree depth first. The order of the instanceof checks decides which branch a view
     * takes, so a view matching an earlier type never reaches a later one.
     */
    public static void styleView(View view, Context context) {
        if (view == null)
            return;

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                styleView(viewGroup.getChildAt(i), context);
            }

            // Checked after the children, because this button is styled both through its child
            // views and through its own icon.
            if (view instanceof AddLayerButton) {
                setColorFilter(((AddLayerButton) view).getIcon(), context);
            }
        } else if (view instanceof Button) {
            Button button = (Button) view;
            Drawable[] drawables = button.getCompoundDrawables();
            // Compound drawables may be null for unused sides, which setColorFilter skips.
            for (Drawable drawable : drawables)
                setColorFilter(drawable, context);
        } else if (view instanceof FixedColorImageView) {
            // keeps its own colors
        } else if (view instanceof FixedColorAutofitTextView) {

        } else if (view instanceof FixedColorButton) {

        } else if (view instanceof CropImageView) {

        } else if (view instanceof EditText) {

        } else if (view instanceof ImageButton) {
            setColorFilter(((ImageButton) view).getDrawable(), context);
        } else {
            // Views of no listed type get their background filtered. Image views are filtered too,
            // except ExtendedImageViews not marked as icons.
            setColorFilter(view.getBackground(), context);
            if (view instanceof ExtendedImageView) {
                if (((ExtendedImageView) view).getIsIcon())
                    ((ExtendedImageView) view).setColorFilter(getColorFilter(context));
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(getColorFilter(context));
            }
        }
    }

}
