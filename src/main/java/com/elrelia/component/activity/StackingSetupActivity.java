/*
 * Sets up the stacking options screen. It fills the panorama resolution spinner with the resource
 * list plus a full-size entry, which is selected by default. It hides the align checkbox and wires
 * the mode spinner and the two buttons. Reading the controls is left to the start listener when it
 * is clicked.
 */
package com.elrelia.component.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.tssystems.photomate3.R;
import app.gallery.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class StackingSetupActivity extends BaseActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewHelper.setTintedContentView(StackingSetupActivity.this, R.layout.stacking_setup);

		final View formatGroup = findViewById(R.id.formatGroup);

		final CheckBox align = (CheckBox) findViewById(R.id.batchStackingAlign);
		final Spinner stackingSpinner = (Spinner) findViewById(R.id.batchStackingMode);
		final Spinner panoramaResolutionSpinner = (Spinner) findViewById(R.id.panoramaResolution);

		final Spinner format = (Spinner) findViewById(R.id.format);
		final View panoramaResolutionGroup = findViewById(R.id.panoramaResolutionGroup);

		// Copies the resource array into a mutable list so the full-size entry can be appended as
		// the last item.
		ArrayList<String> res = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.panoramaResolutions)));
		res.add(getString(R.string.resolutionFullSize));
		ArrayAdapter<String> resAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, res);
		resAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		panoramaResolutionSpinner.setAdapter(resAdapter);
		// Selects the last entry, which is the full-size choice.
		panoramaResolutionSpinner.setSelection(res.size() - 1);

		// Hide the align image option.
		align.setVisibility(View.GONE);

		// The listener is given the align checkbox and the format and resolution groups, so it can
		// change them when the mode changes.
		stackingSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(align, formatGroup, panoramaResolutionGroup));

		findViewById(R.id.stackingSetupCancel).setOnClickListener(new MultiActionClickListener(this, 1));
		// The start listener gets the controls themselves, so it reads their values when clicked
		// rather than now.
		findViewById(R.id.stackingSetupStart).setOnClickListener(new StackingStartListener(this, align, stackingSpinner, format, panoramaResolutionSpinner));
	}

}
