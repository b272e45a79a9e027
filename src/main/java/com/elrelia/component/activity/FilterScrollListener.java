/*
 * Follows scrolling of the Develop filter strip, horizontal in mode 0 and vertical otherwise. On
 * each scroll change it finds the child nearest the middle of the view, highlights it and shows
 * its label. After a short pause it applies that filter through a DevelopRunnable. Nothing happens
 * while develop.scrollLocked is set.
 */
package com.elrelia.component.activity;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tssystems.photomate3.R;

public final class FilterScrollListener implements ViewTreeObserver.OnScrollChangedListener {
	
    public final int mode;
    public final ViewGroup group;
    public final FrameLayout layout;
    public final Develop develop;
    
    public FilterScrollListener(Develop develop, FrameLayout layout, ViewGroup group, int mode) {
   	    this.mode = mode;
   	    this.develop = develop;
        this.layout = layout;
        this.group = group;
    }
    
    @Override
    public void onScrollChanged() {
    	switch (mode) {
    	case 0:
                HorizontalScrollView scrollView = (HorizontalScrollView) layout;
                
                Handler handler = develop.handler;
                
				if (!develop.scrollLocked) {
					int scrollPos = scrollView.getScrollX();	
					// The middle of the visible strip is taken in content coordinates, less the
					// left padding. Scrolled 300 px in a 600 px wide view with 20 px padding gives
					// 300 + 300 - 20 = 580.
					int currentPos = scrollPos + scrollView.getWidth() / 2 - scrollView.getPaddingLeft();
					int center = Develop.findCenterIndex(group, currentPos, true);
					
					develop.highlightFilter(group, center);
					
					// Update the filter label
					TextView label = (TextView) develop.findViewById(R.id.mobileFilterLabel);
							
					if (label != null) {
						label.setText(develop.getFilterLabel(center));
					}
									
					// Every pending callback and message on the shared handler is cleared before
					// posting. This means only the filter still centred 80 ms after the last
					// scroll event gets applied. It also drops anything else queued on that
					// handler.
					handler.removeCallbacksAndMessages(null);
							
					// Apply filter on change in center	
					handler.postDelayed(new DevelopRunnable(develop, center, 1), 80);
				}
                
                break;
        default:
                ScrollView scrollView2 = (ScrollView) layout;
                
                Handler handler1 = develop.handler;
                
				if (!develop.scrollLocked) {
					int scrollPos2 = scrollView2.getScrollY();
					
					// Same centre calculation along the Y axis, using the height and top padding:
					// scrolled 100 in a 400 px tall view with 10 px padding gives 290.
					int currentPos2 = scrollPos2 + scrollView2.getHeight() / 2 - scrollView2.getPaddingTop();
					int center2 = Develop.findCenterIndex(group, currentPos2, false);

					develop.highlightFilter(group, center2);
					
					// Update the filter label
					TextView label2 = (TextView) develop.findViewById(R.id.mobileFilterLabel);
							
					if (label2 != null) {
						label2.setText(develop.getFilterLabel(center2));
					}
									
					handler1.removeCallbacksAndMessages(null);
							
					// Apply filter on change in center		
					handler1.postDelayed(new DevelopRunnable(develop, center2, 0), 80);
				}
                break;	
    	}
    }
}
