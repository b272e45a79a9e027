/*
 * Adapter for the QuickView screen with two kinds of cell. Kind 0 builds the large pannable cells
 * of the main gallery. It resets the image, starts a rating load, shows a valid cached bitmap at
 * once and always queues an ExifLoadTask on overlayView. Any other kind builds square strip
 * thumbnails, highlighting the main gallery's selected index and using the cache or queuing an
 * ImageHolder on stripOverlayView. Both kinds read QuickView.bitmapCache, keyed by the file's path
 * string.
 */
package com.elrelia.component.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrelia.component.Threading.ThreadExecutor;
import decoder.BitmapHolder;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;
import app.compat.MaskLayer;
import app.filebrowser.ExtendedFile;
import app.gallery.ImageSlot;
import ads.client.NsdHelper;
import imaging.ImageViewSetup;
import app.gallery.RatingLoader;
import com.elrelia.component.Threading.ThreadRunnable;

import java.util.concurrent.ThreadPoolExecutor;

public final class QuickBrowseAdapter extends MaskLayer {
    public final int kind;
    public final QuickView quickView;

    public QuickBrowseAdapter(final QuickView quickView, final int kind) {
        super(2, false);
        this.kind = kind;
        this.quickView = quickView;
    }

    @Override
    public View getView(final int index, View ogView, final ViewGroup viewGroup) {
        final int kind = this.kind;
        final QuickView quickView = this.quickView;
        switch (kind) {
            case 0: {
                final ImageSlot[] imageSlots2 = quickView.mainAdapter.toEntryArray();
                // Listeners and touch setup are done only when a view is freshly inflated; a
                // recycled view keeps them, so only per-index state is reset below.
                if (ogView == null) {
                    ogView = ((LayoutInflater) quickView.activity.getSystemService("layout_inflater")).inflate(R.layout.quick_browse_cell, null);
                    final ExtendedImageView view2 = (ExtendedImageView) ogView.findViewById(R.id.imageQuickBrowse);
                    ImageViewSetup.configure(view2);
                    view2.setOnMatrixChangeListener(new MatrixSyncTask(quickView, view2));
                    view2.setScaleType(ImageView.ScaleType.MATRIX);
                    view2.setViewType(2);
                    view2.enableTouch();
                }
                final View viewById = ogView.findViewById(R.id.infosQuickViewExif);
                viewById.setVisibility(8);
                final ExtendedImageView extendedImageView2 = (ExtendedImageView) ogView.findViewById(R.id.imageQuickBrowse);
                // The index, as a double, becomes the view's id and is also handed to
                // ExifLoadTask.
                final double id = index;
                extendedImageView2.setId(id);
                extendedImageView2.reset();
                extendedImageView2.setImageBitmap(null);
                final NsdHelper ratingLoader = quickView.panelLayout;
                final ExtendedFile file = imageSlots2[index].file;
                final int overlayMode = quickView.overlayMode;
                // The rating is shown only in overlay modes 2 and 3, which give VISIBLE (0); any
                // other mode gives GONE (8), so mode 1 gives 8.
                final int ratingVisibility = overlayMode != 2 && overlayMode != 3 ? 8 : 0;
                // The rating views start hidden, and RatingLoader receives the visibility to
                // apply.
                ogView.findViewById(R.id.ratingLabelGroup).setVisibility(4);
                ogView.findViewById(R.id.ratingNetwork).setVisibility(8);
                final ThreadExecutor executorHolder = (ThreadExecutor) ratingLoader.executorHolder;
                final ThreadRunnable job = new RatingLoader(ratingLoader, file, ogView, ratingVisibility);
                (job.executor = (ThreadPoolExecutor) executorHolder.executor).execute(job);
                final View viewById2 = ogView.findViewById(R.id.loadingQuickBrowse);
                final TextView textView = (TextView) ogView.findViewById(R.id.loadingQuickBrowseText);
                final View viewById3 = ogView.findViewById(R.id.loadingQuickBrowseAnimation);
                // The loading overlay is shown and its old animation cleared before the cache
                // lookup, so a recycled cell starts from the loading state.
                viewById2.setVisibility(0);
                viewById3.clearAnimation();
                textView.setText(imageSlots2[index].file.getName());
                final BitmapHolder bitmapData2 = (BitmapHolder) QuickView.bitmapCache.get(imageSlots2[index].file.toString());
                final Animation loadAnimation = AnimationUtils.loadAnimation(quickView.activity, R.anim.animate_progress);
                loadAnimation.setFillEnabled(true);
                loadAnimation.setFillAfter(true);
                // When the cached bitmap is valid, it is shown at once and the progress animation
                // starts; the ExifLoadTask below is queued in every case.
                if (bitmapData2 != null && bitmapData2.isValid()) {
                    viewById3.startAnimation(loadAnimation);
                    extendedImageView2.setImageBitmapData(bitmapData2);
                }
                quickView.overlayView.execute(new ExifLoadTask(quickView, ogView, index, extendedImageView2, id, imageSlots2, index, viewById3, loadAnimation, viewById2, ogView, viewById));
                return ogView;
            }
            default: {
                final ImageSlot[] imageSlots = quickView.stripAdapter.toEntryArray();
                if (ogView == null) {
                    ogView = LayoutInflater.from(quickView.activity).inflate(R.layout.quick_browse_small_cell, null);
                }
                // The main gallery's selected index gets a fixed background color, and every other
                // index gets 0.
                ogView.setBackgroundColor(index == quickView.mainGallery.getSelectedItemPosition() ? -16747840 : 0);
                final ProgressBar progressBar = (ProgressBar) ogView.findViewById(R.id.loading);
                final ExtendedImageView extendedImageView = (ExtendedImageView) ogView.findViewById(R.id.image);
                Preferences.applyThumbnailScaling(extendedImageView);
                // Cells are square, with each side equal to the parent's current height;
                // multiplying by 1.0f leaves it unchanged, so a height of 120 gives a 120 by 120
                // cell.
                final int n = (int) (viewGroup.getHeight() * 1.0f);
                ogView.setLayoutParams(new android.widget.Gallery.LayoutParams(n, n));
                // A null slot array or an index past its end leaves the cell as inflated, with no
                // image reset.
                if (imageSlots != null && index < imageSlots.length) {
                    // A fresh random id is chosen for each bind and passed to ImageHolder together
                    // with the view.
                    final double random = Math.random();
                    extendedImageView.setViewType(1);
                    extendedImageView.reset();
                    extendedImageView.setImageBitmap(null);
                    extendedImageView.setId(random);
                    progressBar.setVisibility(0);
                    final BitmapHolder bitmapData = (BitmapHolder) QuickView.bitmapCache.get(imageSlots[index].file.toString());
                    // A cache hit hides the spinner and shows the bitmap; otherwise an ImageHolder
                    // is queued on stripOverlayView.
                    if (bitmapData != null && bitmapData.isValid()) {
                        progressBar.setVisibility(8);
                        extendedImageView.setImageBitmapData(bitmapData);
                    } else {
                        quickView.stripOverlayView.execute(new ImageHolder(quickView, ogView, index, index, imageSlots, extendedImageView, random, progressBar));
                    }
                }
                return ogView;
            }
        }
    }
}
