/*
 * Long-click listener that forwards every long press to its Develop screen.
 */
package com.elrelia.component.activity;

import android.view.View;

public final class DevelopLongClickListener implements View.OnLongClickListener {
	public final Develop develop;
	public final int kind;

	public DevelopLongClickListener(final Develop develop, final int kind) {
		this.kind = kind;
		this.develop = develop;
	}

	@Override
	public boolean onLongClick(final View v) {
		switch (kind) {
			case 0: {
				final int[] themes = Develop.PANEL_IDS;
				develop.handleLongClick();
				return true;
			}

			case 1: {
				final int[] themes = Develop.PANEL_IDS;
				develop.handleLongClick();
				return true;
			}

			default:
				final int[] themes = Develop.PANEL_IDS;
				develop.handleLongClick();
				return true;
		}
	}
}
