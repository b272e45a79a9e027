/*
 * Reacts to view layout changes for three kinds of targets. Kind 0 asks a GalleryFragment to
 * re-run an action when the width changes, and kind 1 does the same for a carousel layout manager
 * when either size changes. Any other kind resizes parts of a CarouselHolder. The arguments follow
 * View.OnLayoutChangeListener: new left, top, right and bottom, then the old four.
 */
package com.elrelia.component.activity;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.carousel.CarouselLayoutManager;

import ui.navigation.CarouselHolder;

public final class LayoutChangeHandler implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onLayoutChange(View v, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        switch(this.kind) {
            case 0:
                GalleryFragment galleryFragment = (GalleryFragment)target;
                // Fires only when the width changed and the old width was positive, which skips
                // the first layout. The work is posted so that it runs after the current layout
                // pass rather than inside it.
                if((i3 - i) != (i7 - i5) && (i7 - i5) > 0) {
                    v.post(new ActionRunnable(galleryFragment, 4));
                }
                break;
            case 1:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager)this.target;
                if(i3 - i != i7 - i5 || i4 - i2 != i8 - i6) {
                    v.post(new androidx.activity.d_2(carouselLayoutManager, 16));
                }
                break;
            default:
                CarouselHolder folderAdapterViewHolder = (CarouselHolder)this.target;
                View imageView = folderAdapterViewHolder.iconView;
                View view = folderAdapterViewHolder.anchorView;
                // Visibility 0 is View.VISIBLE, and the badge is bounded to the anchor's drawing
                // rectangle only while the anchor shows.
                if(view.getVisibility() == 0 && folderAdapterViewHolder.badge != null) {
                    Rect rect = new Rect();
                    view.getDrawingRect(rect);
                    folderAdapterViewHolder.badge.setBounds(rect);
                    folderAdapterViewHolder.badge.attachTo(view, null);
                }
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)folderAdapterViewHolder.contentView.getLayoutParams();
                // The content's new size is grown by its margins to give the space the icon view
                // must cover.
                int width = i3 - i + lp.rightMargin + lp.leftMargin;
                int height = i4 - i2 + lp.topMargin + lp.bottomMargin;
                boolean adjusted = false;
                // -2 is ViewGroup.LayoutParams.WRAP_CONTENT. The width is clamped between the
                // content width and the holder's inner width capped at maxWidth. For example,
                // width 80, maxWidth 200, holder 300 wide with padding 20 gives max(80, min(200,
                // 260)) = 200.
                if(folderAdapterViewHolder.layoutMode == 1 && folderAdapterViewHolder.widthMode == -2) {
                    FrameLayout.LayoutParams param2 = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    if(folderAdapterViewHolder.widthMode == -2 && imageView.getMeasuredWidth() != width) {
                        param2.width = Math.max(width, Math.min(folderAdapterViewHolder.maxWidth, folderAdapterViewHolder.getMeasuredWidth() - 2 * folderAdapterViewHolder.padding));
                        adjusted = true;
                    }
                    // The height only ever grows to fit the content; it is never reduced.
                    if(imageView.getMeasuredHeight() < height) {
                        param2.height = height;
                        adjusted = true;
                    }
                    // setLayoutParams requests another layout, so it is called only when a size
                    // actually changed, which avoids re-layout from this callback.
                    if(adjusted) {
                        imageView.setLayoutParams(param2);
                    }
                }
        }
    }
}
