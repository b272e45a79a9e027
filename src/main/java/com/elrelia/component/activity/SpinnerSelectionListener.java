/*
 * Spinner listener with two modes chosen by constructor. Kind 0 replaces the Develop screen's
 * layer settings panel with one for the chosen local correction. Kind 1 toggles three views
 * depending on whether the first item is selected. The generic fields hold different objects per
 * kind, so each branch casts them back.
 */
package com.elrelia.component.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;

import app.xmp.corrections.BrushCorrection;
import app.xmp.corrections.LocalCorrection;
import com.tssystems.photomate3.R;

import java.util.ArrayList;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	public final int kind;

	/**
	 * For kind 0, first is the correction list and thirdView is the Develop screen; for kind 1,
	 * first is the checkbox and thirdView is the second layout.
	 */
	public final Object first, thirdView;

	/**
	 * For kind 0, a control enabled only for brush corrections; for kind 1, the first layout.
	 */
	public final View secondView;

	public SpinnerSelectionListener(Develop develop, ArrayList filterList, View finalXmpLayerView) {
	    kind = 0;
	    this.thirdView = develop;
	    this.first = filterList;
	    this.secondView = finalXmpLayerView;
    }

    public SpinnerSelectionListener(CheckBox cb, View ly1, View ly2) {
	    kind = 1;
	    this.first = cb;
	    this.secondView = ly1;
	    this.thirdView = ly2;
    }

    private void resetSelection(AdapterView paramAdapterView) {
	}

	private void clearSelection(AdapterView paramAdapterView) {
	}

	@Override
	public void onItemSelected(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
		switch(kind) {
			case 0: {
				Develop develop = (Develop) thirdView;
				ArrayList filterList = (ArrayList) first;
				LocalCorrection corrr = (LocalCorrection) filterList.get(paramInt);
				ViewGroup xmpLayer = (ViewGroup) develop.findViewById(R.id.xmpLayerSettings);
				// A null entry leaves the current settings panel in place; old views are removed
				// only when a replacement exists.
				if (corrr != null) {
					View filterView = develop.createLayerSettingsView(corrr);
					xmpLayer.removeAllViews();
					xmpLayer.addView(filterView);
				}
				// instanceof is false for null, so a null entry also disables secondView.
				boolean isBrush = (filterList.get(paramInt) instanceof BrushCorrection);
				secondView.setEnabled(isBrush);
				break;
			}

			default:
				// 0 is View.VISIBLE and 8 is View.GONE. Position 0 hides the checkbox and shows
				// both layouts; any other position does the reverse.
				final boolean b = paramInt == 0;
				((CheckBox) first).setVisibility(b ? 8 : 0);
				secondView.setVisibility(b ? 0 : 8);
				((View) thirdView).setVisibility(b ? 0 : 8);
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView adapterView) {
		switch(kind) {
			case 0:
				break;

			default:
		}
	}
}
