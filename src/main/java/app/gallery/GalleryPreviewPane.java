/*
 * Builds and drives the gallery's side preview pane. The constructor looks up the pane's views
 * from the hosting Gallery and rebuilds each EXIF TableLayout as a wrapping ChipGroup. It then
 * wires the open, develop and more buttons, sets the pane's visibility from a preference, inserts
 * a draggable divider before the pane, and applies the saved width. Widths are kept in dp per
 * screen width: DividerTouchListener writes them and applyPaneWidth reads them. refresh passes the
 * new requestCounter value to a PreviewLoadThread. The three action listener fields are assigned
 * from outside and are only read when a button is clicked.
 */
package app.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.google.android.material.chip.ChipGroup;
import com.elrelia.component.activity.Gallery;
import com.elrelia.component.activity.MultiGestureListener;
import com.elrelia.component.activity.PreviewActionListener;
import com.elrelia.component.activity.RoundRectView;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.HistogramViewV2;
import com.tssystems.photomate3.R;

import java.util.ArrayList;

import app.filebrowser.ExtendedFile;

public final class GalleryPreviewPane {
    /**
     * Keyed by the current screenWidthDp, so each window width keeps its own pane width. For
     * example, a width of 411 gives the key "galleryPreviewWidthDp_411".
     */
    public String widthPreferenceKey() {
        return "galleryPreviewWidthDp_" +
                gallery.getResources().getConfiguration().screenWidthDp;
    }
    /**
     * Each button checks its action for null, so a button does nothing while its action is unset.
     */
    public PreviewActionListener moreAction;
    public PreviewActionListener openAction;
    public PreviewActionListener developAction;
    public final ExtendedImageView previewImage;
    public final Gallery gallery;
    public final View previewPane, progressView, contentView, emptyView, infoView;
    public ExtendedFile currentFile;
    public final HistogramViewV2 histogram;
    /**
     * Built once in the constructor. It stays null when the pane's parent is not a LinearLayout.
     */
    public RoundRectView dividerView;
    /**
     * Generation number for preview loads. Only showEmpty and refresh raise it.
     */
    public int requestCounter = 0;
    /**
     * Collects every icon-plus-text LinearLayout built from the EXIF rows.
     */
    public final ArrayList chipRows = new ArrayList();
    /** The rating environment of the shown file (store, gallery, settings, refresh, thread). */
    public ads.client.NsdHelper ratingEnv;

    /**
     * Depth-first walk that adds TableLayouts in layout order. It does not descend into a
     * TableLayout once found, so tables nested inside one are not collected separately.
     */
    public static void collectTables(final View view, ArrayList out) {
        if(view instanceof TableLayout) out.add((TableLayout)view);
        else if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); ++i)
                collectTables(viewGroup.getChildAt(i), out);
        }
    }

    /**
     * Icons lose their horizontal padding. Text views get 5 units of left padding and 15sp text,
     * since size unit 2 is COMPLEX_UNIT_SP. Any other view is left unchanged.
     */
    public static void applyChipPadding(final View view, int unitPx) {
        if (view instanceof ImageView) {
            view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
            return;
        }

        if (view instanceof TextView) {
            view.setPadding(5 * unitPx, view.getPaddingTop(), 0, view.getPaddingBottom());
            ((TextView) view).setTextSize(2, 15.0f);
        }
    }

    public GalleryPreviewPane(Gallery gallery) {
        this.gallery = gallery;
        previewPane = gallery.findViewById(R.id.galleryPreviewPane);
        previewImage = gallery.findViewById(R.id.galleryPreviewImage);
        histogram = gallery.findViewById(R.id.galleryPreviewHistogram);
        progressView = gallery.findViewById(R.id.galleryPreviewProgress);
        contentView = gallery.findViewById(R.id.galleryPreviewContent);
        emptyView = gallery.findViewById(R.id.galleryPreviewEmpty);
        infoView = gallery.findViewById(R.id.galleryPreviewInfo);

        previewImage.setOnTouchImageViewListener(new com.google.common.cache.s_2(this, 10));

        View exifV = previewPane.findViewById(R.id.exifInfo);
        // Layouts without an exifInfo view skip the chip conversion entirely.
        if (exifV != null) {
            Context exifCtx = exifV.getContext();
            int unitPx = e9_2.a(exifCtx, 1f);

            ArrayList<TableLayout> exifTables = new ArrayList();
            // Tables are gathered first because the loop below replaces each one in its parent.
            // Changing the tree while walking it would shift child indices.
            collectTables(exifV, exifTables);

            // Turn each EXIF table into a chip group
            for (TableLayout table : exifTables) {
                ChipGroup chipGroup = new ChipGroup(exifCtx);

                chipGroup.setChipSpacingHorizontal(14 * unitPx);
                chipGroup.setChipSpacingVertical(unitPx * 6);
                int chipPadding = unitPx * 4;
                chipGroup.setPadding(0, chipPadding, 0, chipPadding);

                // Only rows that are ViewGroups are regrouped into chips. Any other child stays in
                // the table and is dropped along with it.
                for (int i = 0; i < table.getChildCount(); ++i) {
                    final View tableRow = table.getChildAt(i);

                    if ((tableRow instanceof ViewGroup)) {
                        ViewGroup tableRowGroup = (ViewGroup) tableRow;

                        // Children are copied before removeAllViews detaches them, because each
                        // view must have no parent before rowLayout or chipGroup can add it.
                        ArrayList<View> childViews = new ArrayList();
                        for (int childIdx = 0; childIdx < tableRowGroup.getChildCount(); ++childIdx) {
                            childViews.add(tableRowGroup.getChildAt(childIdx));
                        }

                        tableRowGroup.removeAllViews();

                        for (int viewIdx = 0; viewIdx < childViews.size(); ++viewIdx) {
                            View currView = childViews.get(viewIdx);
                            // This is null at the last index, so the last view never pairs with
                            // anything.
                            View nextView = ((viewIdx + 1) < childViews.size()) ? childViews.get(viewIdx + 1) : null;

                            // If this is an icon and next view is text, combine them
                            if ((currView instanceof ImageView) && (nextView instanceof TextView)) {
                                LinearLayout rowLayout = new LinearLayout(exifCtx);
                                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                                rowLayout.setGravity(Gravity.CENTER_VERTICAL);

                                applyChipPadding(currView, unitPx);
                                LinearLayout.LayoutParams iconParams =
                                        new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                iconParams.gravity = Gravity.CENTER_VERTICAL;
                                rowLayout.addView(currView, iconParams);

                                applyChipPadding(nextView, unitPx);
                                LinearLayout.LayoutParams textParams =
                                        new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                textParams.gravity = Gravity.CENTER_VERTICAL;
                                rowLayout.addView(nextView, textParams);

                                chipRows.add(rowLayout);
                                chipGroup.addView(rowLayout, new ViewGroup.MarginLayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                // Skips the text view just used. For example, children [icon,
                                // text, icon, text] become two chips, built at indices 0 and 2.
                                viewIdx++;
                            } else { // Just add the view as-is with default styling
                                // An existing LinearLayout becomes one chip as it is, after its
                                // children are padded and centred vertically.
                                if ((currView instanceof LinearLayout)) {
                                    for (int childIdx = 0; childIdx < ((LinearLayout) currView).getChildCount(); ++childIdx) {
                                        View child = ((LinearLayout) currView).getChildAt(childIdx);
                                        applyChipPadding(child, unitPx);
                                        LinearLayout.LayoutParams defaultParams =
                                                new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                        defaultParams.gravity = Gravity.CENTER_VERTICAL;
                                        child.setLayoutParams(defaultParams);
                                    }
                                    ((LinearLayout) currView).setGravity(Gravity.CENTER_VERTICAL);
                                } else {
                                    applyChipPadding(currView, unitPx);
                                }
                                chipGroup.addView(currView, new ViewGroup.MarginLayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                            }
                        }
                    }
                }

                // Replace the TableLayout with the new ChipGroup
                ViewGroup parent = (ViewGroup) table.getParent();
                // The index is read before removal so the ChipGroup takes the table's old slot.
                int index = parent.indexOfChild(table);
                parent.removeView(table);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                parent.addView(chipGroup, index, params);
            }
        }
        histogram.setHistogramMode(0);
        previewImage.enableTouch();

        // Mode 0 is open, 1 is develop and 2 is more, matching PreviewButtonListener's switch,
        // which treats every other value as more.
        gallery.findViewById(R.id.galleryPreviewOpen).setOnClickListener(new PreviewButtonListener(this, 0));
        gallery.findViewById(R.id.galleryPreviewDevelop).setOnClickListener(new PreviewButtonListener(this, 1));
        gallery.findViewById(R.id.galleryPreviewMore).setOnClickListener(new PreviewButtonListener(this, 2));

        View preview = this.previewPane;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(gallery);

        // The pane shows only when e9_2.b(gallery) is false and the "galleryPreviewPane"
        // preference, which defaults to true, is set.
        boolean visible = !e9_2.b(gallery)
                && pref.getBoolean("galleryPreviewPane", true);

        preview.setVisibility(visible ? View.VISIBLE : View.GONE);

        // dividerView is still null in a new instance, so the divider is built here.
        if (this.dividerView == null) {
            RoundRectView divider = null;

            // The divider needs a LinearLayout row, both for width-based resizing and for the row
            // width that DividerTouchListener clamps against.
            if (preview.getParent() instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) preview.getParent();
                int dividerRadius = e9_2.a(gallery, 5f);
                int dividerHeight = e9_2.a(gallery, 56f);

                Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // A semi-transparent white handle (alpha 0xB0) drawn on a black background.
                dividerPaint.setColor(0xB0FFFFFF);

                divider = new RoundRectView(gallery, dividerRadius, dividerHeight, dividerPaint, 1);
                divider.setBackgroundColor(Color.BLACK);

                int dividerWidth = e9_2.a(gallery, 16f);
                // Inserting at the pane's current index places the divider just before the pane in
                // the row.
                row.addView(
                        divider,
                        row.indexOfChild(preview),
                        new LinearLayout.LayoutParams(
                                dividerWidth,
                                ViewGroup.LayoutParams.MATCH_PARENT));

                GestureDetector gestureDetector =
                        new GestureDetector(gallery, new MultiGestureListener(this, 3));

                // The row is passed in so drag limits can use its width.
                divider.setOnTouchListener(new DividerTouchListener(this, gestureDetector, row));
            }
            this.dividerView = divider;
        }

        View dimple = this.dividerView;
        if (dimple != null) {
            // The divider follows the pane's visibility.
            dimple.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        applyPaneWidth();
    }

    /**
     * Chooses fixed or weighted sizing. A positive saved dp value sets weight 0 and a width of
     * e9_2.a(gallery, round(dp)). No entry, or 0, sets weight 1 and width 0 so the pane shares the
     * leftover space. The method returns early unless the pane sits in a LinearLayout.
     */
    public void applyPaneWidth() {
        View pane = this.previewPane;
        if (!(pane.getLayoutParams() instanceof LinearLayout.LayoutParams))
            return;

        Gallery gallery = this.gallery;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(gallery);

        // The default of 0 means nothing is saved. DividerTouchListener only saves positive
        // widths.
        float dp = pref.getFloat(widthPreferenceKey(), 0f);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pane.getLayoutParams();

        if (dp > 0f) {
            lp.weight = 0f;
            // Rounds to whole dp, so 360.4 becomes 360.
            lp.width = e9_2.a(gallery, Math.round(dp));
        } else {
            lp.weight = 1f;
            lp.width = 0;
        }
        pane.setLayoutParams(lp);
    }

    public void showEmpty() {
        // The counter is raised before currentFile is cleared, so loads still running for the old
        // item count as stale.
        requestCounter++;
        // With currentFile null, the preview buttons and refresh do nothing until a file is shown.
        currentFile = null;
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /** Clears the pane, so it shows no file while another folder opens. */
    public void hide() {
        showEmpty();
    }

    /** Loads the shown file again (after it changed). */
    public void refresh() {
        ExtendedFile file = currentFile;
        // An empty pane has nothing to reload.
        if (file == null) {
            return;
        }
        // Pre-increment hands the thread the new generation. Any later showEmpty or refresh moves
        // past it.
        int generation = ++requestCounter;
        // Only the progress view is switched here. The content and empty views keep their current
        // state.
        progressView.setVisibility(View.VISIBLE);
        new adapters.PreviewLoadThread(this, file, generation, 1).start();
    }
}
