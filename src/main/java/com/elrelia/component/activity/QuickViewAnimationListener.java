/*
 * When a QuickView animation ends, hides the comparison gallery and then runs a follow-up action
 * on the main gallery.
 */
package com.elrelia.component.activity;

import android.view.View;
import android.view.animation.Animation;

public final class QuickViewAnimationListener implements Animation.AnimationListener {
	public final QuickView owner;

	public QuickViewAnimationListener(final QuickView owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		final QuickView owner = this.owner;
		owner.compareGallery.setVisibility(View.GONE);
		owner.mainGallery.postDelayed(new androidx.activity.j_2(this, 18), 50L);
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}
}
