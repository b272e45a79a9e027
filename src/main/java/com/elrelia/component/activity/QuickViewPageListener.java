package com.elrelia.component.activity;

import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;
import pager.PageChangeListener;

/**
 * Keeps the title, the thumbnail strip and the zoom in step with the visible page.
 */
public final class QuickViewPageListener implements PageChangeListener {
    public final QuickView quickView;

    public QuickViewPageListener(final QuickView quickView) {
        this.quickView = quickView;
    }

    @Override
    public void onScrollStateChanged(final int position) {
    }

    @Override
    public void onPageSelected(final int position) {
        this.quickView.setTitle(this.quickView.getFile(position).getName() + " - " + this.quickView.getString(R.string.app_name));
        this.quickView.thumbnailStrip.setSelection(position);
        if (this.quickView.thumbnailAdapter != null) {
            this.quickView.thumbnailAdapter.refresh();
        }
        // Without a zoom lock, every new page starts at scale 1.
        if (this.quickView.zoomLock == null && QuickView.findCurrentImageView(this.quickView.pageGallery) != null) {
            final ExtendedImageView imageView = QuickView.findCurrentImageView(this.quickView.pageGallery);
            imageView.scale = 1.0f;
            imageView.updateMatrix();
        }
    }

    @Override
    public void onPageScrolled(final int position, final float offset) {
    }
}
