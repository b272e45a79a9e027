/*
 * Page-change listener for QuickView's main gallery. When a new page is selected, it sets the
 * window title to the file name followed by the app name. It also moves the strip's selection to
 * the same position, refreshes the strip, and resets the active image's zoom to 1 when syncHandler
 * is null.
 */
package com.elrelia.component.activity;

import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;
import pager.PageChangeListener;

public final class QuickViewPageListener implements PageChangeListener {
    public final QuickView quickView;

    public QuickViewPageListener(final QuickView quickView) {
        this.quickView = quickView;
    }

    @Override
    public void onScrollStateChanged(final int state) {
    }

    @Override
    public void onPageSelected(final int position) {
        this.quickView.setTitle(this.quickView.getFileAt(position).getName() + " - " + this.quickView.getString(R.string.app_name));
        this.quickView.stripGallery.setSelection(position);
        if (this.quickView.stripAdapter != null) {
            // The refresh rebinds the strip cells, whose highlight depends on the main gallery's
            // selected position.
            this.quickView.stripAdapter.notifyChanged();
        }
        if (this.quickView.syncHandler == null && QuickView.getActiveImageView(this.quickView.mainGallery) != null) {
            final ExtendedImageView imageView = QuickView.getActiveImageView(this.quickView.mainGallery);
            imageView.setZoom(1.0f);
        }
    }

    @Override
    public void onPageScrolled(final int position, final float offset) {
    }
}
