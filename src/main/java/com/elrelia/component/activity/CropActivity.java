/*
 * Runs the crop editor for one image: the intent supplies the bitmap bytes, an XMP string and a
 * file name. The XMP is loaded into an XmpSidecar, and its crop region is the state that every
 * control reads and writes. Four edge seek bars (0 to 1000) and a rotation bar (0 to 900, in
 * tenths of a degree offset by 450) feed that region through applyCropValues, which then rebuilds
 * the preview and redraws the CropImageView. Saving returns the region serialized as XMP. onCreate
 * must run first, because it assigns every view field and xmpEditor.
 */
package com.elrelia.component.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.crop.CropRegion;
import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import app.gallery.ViewHelper;
import app.misc.MiscCallbacks;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.google.android.material.chip.Chip;
import com.elrelia.component.view.ButtonSeekBar;
import com.elrelia.component.view.CropImageView;
import com.tssystems.photomate3.R;

import java.util.Locale;

public class CropActivity extends TutorialActivity {
	/**
	 * Six rows, the same count as chipIds and the loop bound in selectChip, so rows and chips line
	 * up by index; a zero pair holds no ratio of its own.
	 */
	public static final int[][] aspectRatios = new int[][]{
			{ 0, 0 }, // free ratio
			{ 1, 1 },
			{ 4, 3 },
			{ 3, 2 },
			{ 16, 9 },
			{ 0, 0 } // original
	};
	/**
	 * Always this activity, assigned in onCreate; saveConstrain reaches the preferences through
	 * it.
	 */
	public CropActivity activity;
	public XmpSidecar xmpEditor;
	public ButtonSeekBar topBar;
	public ButtonSeekBar bottomBar;
	public ButtonSeekBar leftBar;
	public ButtonSeekBar rightBar;
	public ButtonSeekBar rotateBar;
	public ButtonSeekBar rotateBarMobile;
	public TextView rotateLabel;
	public TextView rotateLabelMobile;
	public CheckBox gridCheckBox;
	public CropImageView cropImage;
	public int straightenAngle;
	public SharedPreferences preferences;
	public View rotateLeftView;
	public View rotateRightView;
	public View mirrorHorizontalView;
	public View mirrorVerticalView;
	/**
	 * Set in onCreate and read only by updateSidebarVisibility to choose which set of panels to
	 * toggle.
	 */
	public boolean mobileLayout;

	/**
	 * Stores the pair under two preference keys with commit, which writes synchronously, then
	 * applies it to the region and re-reads every bar. The switch is hidden when both values are
	 * equal, for example 1:1 or 0:0, and shown for 4:3.
	 */
	public static void saveConstrain(CropActivity activity, float a, float b) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.activity).edit();
		editor.putFloat("cropConstrain2_0", a);
		editor.putFloat("cropConstrain2_1", b);
		editor.commit();
		Log.d("constrain", "save " + a + ":" + b);

		activity.xmpEditor.crop.setAspectRatio(a, b);
		activity.applyCropValues();
		activity.findViewById(R.id.cropConstrainSwitch).setVisibility(a == b ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Parses a spinner entry of the form "W:H", so "16:9" gives {16, 9}; an entry without a colon
	 * gives {0, 0}. Each entry must be a String, and non-integer parts throw
	 * NumberFormatException.
	 */
	public final float[] getConstrainAt(int position) {
		final Spinner spinner = (Spinner) findViewById(R.id.cropConstrain);
		String description = (String) spinner.getItemAtPosition(position);
		String[] values = description.split(":");
		if (values.length < 2)
			return new float[]{ 0, 0 };
		float[] a = new float[]{ Integer.parseInt(values[0]), Integer.parseInt(values[1]) };
		return a;
	}

	/**
	 * Reads the grid preference on every call, so a change made since onCreate is picked up.
	 */
	public final void refreshCrop() {
		applyCropValues();
		cropImage.setGrid(preferences.getInt("cropGrid", 0));
		cropImage.applyCrop();
	}

	/**
	 * Edge setters receive the raw 0 to 1000 progress. Rotation maps 0 to -45°, 450 to 0° and 900
	 * to +45°, so progress 612 becomes 16.2°. enforceBounds runs only after all four edges and the
	 * rotation are set, so it sees the complete region.
	 */
	public final void applyCropValues() {
		xmpEditor.crop.setCropLeft(leftBar.getProgress());
		xmpEditor.crop.setCropRight(rightBar.getProgress());
		xmpEditor.crop.setCropBottom(bottomBar.getProgress());
		xmpEditor.crop.setCropTop(topBar.getProgress());
		xmpEditor.crop.rotation = rotateBar.getProgress() / 10f - 45;
		xmpEditor.crop.enforceBounds(null);
		updateCroppedBitmap();
		cropImage.callbackPending = false;
		cropImage.invalidate();
	}

	/**
	 * Sets the full frame, no rotation and orientation 1, pushes that to the view and rebuilds the
	 * preview. It then writes the same defaults again, so the region holds them when the bars are
	 * reset below.
	 */
	public final void resetCrop() {
		xmpEditor.crop.cropLeft = 0;
		xmpEditor.crop.cropTop = 0;
		xmpEditor.crop.cropRight = 1;
		xmpEditor.crop.cropBottom = 1;
		xmpEditor.crop.rotation = 0;
		xmpEditor.crop.orientation = 1;
		xmpEditor.crop.enforceBounds(null);
		cropImage.applyCrop();
		updateCroppedBitmap();

		xmpEditor.crop.cropLeft = 0;
		xmpEditor.crop.cropTop = 0;
		xmpEditor.crop.cropRight = 1;
		xmpEditor.crop.cropBottom = 1;
		xmpEditor.crop.rotation = 0;
		xmpEditor.crop.orientation = 1;
		xmpEditor.crop.enforceBounds(null);

		// These bar defaults match the region values above: 450 is 0°, 0 and 1000 are the edges.
		// refreshCrop feeds them back through applyCropValues.
		rotateBar.setProgress(450);
		if (rotateBarMobile != null)
			rotateBarMobile.setProgress(450);
		leftBar.setProgress(0);
		topBar.setProgress(0);
		bottomBar.setProgress(1000);
		rightBar.setProgress(1000);
		refreshCrop();
	}

	public final void updateCroppedBitmap() {
		// pass the cropped preview and a scaled-down white canvas to the crop region
		xmpEditor.crop.previewBitmap = cropImage.getCroppedBitmap();
		// Sized from the full bitmap, not from the cropped preview taken just above.
		xmpEditor.crop.initIntermediateBitmap(cropImage.getBitmap().getWidth(), cropImage.getBitmap().getHeight());
	}

	/**
	 * Checks only the chip whose id equals the argument and unchecks the rest; an id not in
	 * chipIds unchecks all of them, and chips missing from the layout are skipped.
	 */
	public final void selectChip(int id) {
		for (int i = 0; i < 6; i++) {
			int identifier = chipIds[ i ];
			Chip chip = findViewById(identifier);
			if (chip != null)
				chip.setChecked(identifier == id);
		}
	}

	/**
	 * Scanning starts at index 2, so the first two spinner entries are never matched. A match in
	 * either order sets the region to (a, b) as given: a=3, b=4 selects the "4:3" entry but sets a
	 * 3:4 ratio. When nothing matches, it returns false and leaves the region unchanged.
	 */
	public final boolean selectMatchingConstrain(float a, float b) {
		Spinner spinner = (Spinner) findViewById(R.id.cropConstrain);
		for (int i = 2; i < spinner.getCount(); i++) {
			float[] value = getConstrainAt(i);
			Log.d("constrain", value[ 0 ] + ":" + value[ 1 ] + " " + a + ":" + b);
			if (value[ 0 ] == a && value[ 1 ] == b) {
				xmpEditor.crop.setAspectRatio(a, b);
				spinner.setSelection(i);
				return true;
			} else if (value[ 1 ] == a && value[ 0 ] == b) {
				Log.d("constrain", "is flipped " + a + ":" + b);
				xmpEditor.crop.setAspectRatio(a, b);
				spinner.setSelection(i);
				return true;
			}
		}
		return false;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.ThemeBlack);
		resetActionBar();
		applyMaximumBrightness();
		super.onCreate(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		activity = this;
		mobileLayout = e9_2.b(this);

		// The intent must carry extras, including "fileName", "XMP" and "bitmap".
		ExtendedFile file = new ExtendedFile(activity, getIntent().getExtras().getString("fileName"));

		ViewHelper.setTintedContentView(this, R.layout.crop);
		cropImage = (CropImageView) findViewById(R.id.cropImage);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading);
		cropImage.setProgressBar(progressBar);
		xmpEditor = new XmpSidecar(activity, file, false);
		xmpEditor.loadXmpString(getIntent().getExtras().getString("XMP"));
		// The saved XMP is loaded after the intent's XMP, so edits survive recreation of the
		// activity.
		if (savedInstanceState != null) {
			xmpEditor.loadXmpString(savedInstanceState.getString("xmp"));
		}

		Button straightenButton = (Button) findViewById(R.id.cropStraighten);
		straightenButton.setOnClickListener(new CropClickListener(this, 0));
		findViewById(R.id.cropMinimize).setOnClickListener(new CropClickListener(this, 2));
		findViewById(R.id.cropMaximize).setOnClickListener(new CropClickListener(this, 3));

		byte[] byteArray = getIntent().getExtras().getByteArray("bitmap");
		int type = getIntent().getIntExtra("type", 1);
		if (byteArray == null)
			finish();
		else {
			// Decoding is done here, but the crop setup runs later through the post-init action
			// (CropSetupRunnable code 1).
			cropImage.setPostInitAction(
					BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length),
					xmpEditor,
					type,
					new CropSetupRunnable(this, 1));
			Log.d("crop", "decoding bitmap");
			Log.d("crop", "bitmap ready");
		}

		CropRegion region = xmpEditor.crop;
		// Taken before the bars are looked up; it sets their starting positions further down.
		RectF initialRect = region.toRectF();

		rotateLeftView = findViewById(R.id.rotateLeft);
		// The rotate and mirror buttons use CropClickListener codes 4 to 7; codes 0, 2 and 3 are
		// already taken above.
		rotateLeftView.setOnClickListener(new CropClickListener(this, 4));

		rotateRightView = findViewById(R.id.rotateRight);
		rotateRightView.setOnClickListener(new CropClickListener(this, 5));

		mirrorHorizontalView = findViewById(R.id.mirrorHorizontal);
		mirrorHorizontalView.setOnClickListener(new CropClickListener(this, 6));

		mirrorVerticalView = findViewById(R.id.mirrorVertical);
		mirrorVerticalView.setOnClickListener(new CropClickListener(this, 7));

		// The mobile controls may be absent from the layout, so each one is null-checked.
		rotateBarMobile = findViewById(R.id.cropRotateMobile);
		rotateLabelMobile = findViewById(R.id.cropRotateLabelMobile);
		final View rotateLeftMobileView = findViewById(R.id.rotateLeftMobile);
		if (rotateLeftMobileView != null)
			rotateLeftMobileView.setOnClickListener(new CropButtonListener(this, 0));
		final View rotateRightMobileView = findViewById(R.id.rotateRightMobile);
		if (rotateRightMobileView != null)
			rotateRightMobileView.setOnClickListener(new CropButtonListener(this, 1));
		final View mirrorHorizontalMobileView = findViewById(R.id.mirrorHorizontalMobile);
		if (mirrorHorizontalMobileView != null)
			mirrorHorizontalMobileView.setOnClickListener(new CropButtonListener(this, 2));
		final View mirrorVerticalMobileView = findViewById(R.id.mirrorVerticalMobile);
		if (mirrorVerticalMobileView != null)
			mirrorVerticalMobileView.setOnClickListener(new CropButtonListener(this, 3));
		final View straightenMobileButton = findViewById(R.id.straightenMobile);
		if (straightenMobileButton != null)
			straightenMobileButton.setOnClickListener(new CropButtonListener(this, 4));

		final View gridMobileButton = findViewById(R.id.gridMobile);
		if (gridMobileButton != null) {
			// Full opacity means the grid is on; half opacity means it is off.
			gridMobileButton.setAlpha(preferences.getInt("cropGrid", 0) != 0 ? 1f : .5f);
			gridMobileButton.setOnClickListener(new ViewClickHandler(this, gridMobileButton, 2));
		}

		if (rotateBarMobile != null) {
			rotateBarMobile.setLabel(R.string.cropRotate);
			rotateBarMobile.setBackgroundGradient(ButtonSeekBar.COLORS_GRAY_TEAL_GRAY);
			rotateBarMobile.setDrawCurrentValue(false);
			rotateBarMobile.setMax(900);
			rotateBarMobile.setStepSize(180);
			rotateBarMobile.setDefaultValue(450);
			rotateBarMobile.setOnCurrentValueCalculator(new MiscCallbacks());
			// Uses the same tenths-of-a-degree scale as rotateBar: an angle of 12.5° gives
			// progress 575.
			rotateBarMobile.setProgress((int) (450f + xmpEditor.crop.normalizeAngle() * 10f));
			rotateBarMobile.setOnSeekBarChangeListener(new CropSeekBarListener(this, 5));
			// The label is set directly because the change listener was attached before
			// setProgress had a chance to fire for this initial value.
			updateRotateLabelMobile(rotateBarMobile.getProgress());
		}

		for (int i = 0; i < 6; i++) {
			Chip chip = (Chip) findViewById(chipIds[ i ]);
			if (chip != null)
				chip.setOnClickListener(new EditClickListener(this, i, 3));
		}
		updateSidebarVisibility();

		leftBar = (ButtonSeekBar) findViewById(R.id.cropLeft);
		topBar = (ButtonSeekBar) findViewById(R.id.cropTop);
		rightBar = (ButtonSeekBar) findViewById(R.id.cropRight);
		bottomBar = (ButtonSeekBar) findViewById(R.id.cropBottom);
		rotateBar = (ButtonSeekBar) findViewById(R.id.cropRotate);
		// 900 steps cover -45° to +45° in tenths of a degree.
		rotateBar.setMax(900);
		rotateLabel = (TextView) findViewById(R.id.cropRotateLabel);
		gridCheckBox = (CheckBox) findViewById(R.id.cropGrid);
		gridCheckBox.setChecked(preferences.getInt("cropGrid", 0) != 0);
		cropImage.setGrid(preferences.getInt("cropGrid", 0));

		gridCheckBox.setOnCheckedChangeListener(new CheckedChangeHandler2(this,0));

		// Region fractions are scaled by 1000, so a left edge at 0.25 gives progress 250.
		leftBar.setProgress((int) (initialRect.left * 1000f));
		rightBar.setProgress((int) (initialRect.right * 1000f));
		bottomBar.setProgress((int) (initialRect.bottom * 1000f));
		topBar.setProgress((int) (initialRect.top * 1000f));
		rotateBar.setProgress((int) (450f + xmpEditor.crop.normalizeAngle() * 10f));

		leftBar.setDefaultValue(0);
		topBar.setDefaultValue(0);
		rightBar.setDefaultValue(1000);
		bottomBar.setDefaultValue(1000);
		rightBar.setCorrectValue(1000);
		bottomBar.setCorrectValue(1000);
		leftBar.setLabel(R.string.cropLeft);
		topBar.setLabel(R.string.cropTop);
		rightBar.setLabel(R.string.cropRight);
		bottomBar.setLabel(R.string.cropBottom);
		rotateBar.setLabel(R.string.cropRotate);
		leftBar.setBackgroundGradient(ButtonSeekBar.COLORS_GRAY_PAIR);
		topBar.setBackgroundGradient(ButtonSeekBar.COLORS_GRAY_PAIR);
		rightBar.setBackgroundGradient(ButtonSeekBar.COLORS_GRAY_PAIR);
		bottomBar.setBackgroundGradient(ButtonSeekBar.COLORS_GRAY_PAIR);
		rotateBar.setBackgroundGradient(ButtonSeekBar.COLORS_GRAY_TEAL_GRAY);
		rotateBar.setStepSize(1300);
		rotateBar.setDrawCurrentValue(false);
		leftBar.setValueFactor(1000f);
		rightBar.setValueFactor(1000f);
		bottomBar.setValueFactor(1000f);
		topBar.setValueFactor(1000f);
		rotateBar.setDefaultValue(450);
		rotateBar.setOnCurrentValueCalculator(new MiscCallbacks());
		// Every seek bar listener is attached after the initial setProgress calls, so filling in
		// the bars does not write back into the region.
		rotateBar.setOnSeekBarChangeListener(new CropSeekBarListener(this, 0));

		updateRotateLabel(rotateBar.getProgress());

		leftBar.setOnSeekBarChangeListener(new CropSeekBarListener(this, 1));
		rightBar.setOnSeekBarChangeListener(new CropSeekBarListener(this, 2));
		bottomBar.setOnSeekBarChangeListener(new CropSeekBarListener(this, 3));
		topBar.setOnSeekBarChangeListener(new CropSeekBarListener(this, 4));
		// Assigned last, once every bar it may read exists.
		cropImage.cropCallback = new CropSetupRunnable(this, 0);
	}

	/**
	 * In the desktop branch with the sidebar off, cropBarRight and cropMinimize are not touched
	 * and keep their layout visibility.
	 */
	public final void updateSidebarVisibility() {
		if (mobileLayout) {
			boolean cropSidebar = preferences.getBoolean("cropSidebar", false);
			View mobileBar = findViewById(R.id.cropMobileBar);
			if (mobileBar != null)
				mobileBar.setVisibility(cropSidebar ? View.GONE : View.VISIBLE);
			findViewById(R.id.cropBarRight).setVisibility(cropSidebar ? View.VISIBLE : View.GONE);
			findViewById(R.id.cropMinimize).setVisibility(cropSidebar ? View.VISIBLE : View.GONE);
			findViewById(R.id.cropMaximize).setVisibility(cropSidebar ? View.GONE : View.VISIBLE);
			findViewById(R.id.cropAspectBar).setVisibility(cropSidebar ? View.GONE : View.VISIBLE);
		} else if (preferences.getBoolean("cropSidebar", false)) {
			findViewById(R.id.cropBarRight).setVisibility(View.VISIBLE);
			findViewById(R.id.cropMinimize).setVisibility(View.VISIBLE);
			findViewById(R.id.cropAspectBar).setVisibility(View.GONE);
			findViewById(R.id.cropMaximize).setVisibility(View.GONE);
		} else {
			findViewById(R.id.cropMaximize).setVisibility(View.VISIBLE);
			findViewById(R.id.cropAspectBar).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resets first, so straightening starts from the full, unrotated frame.
	 */
	public final void startStraighten() {
		resetCrop();
		Toast.makeText(this, R.string.straightenInfo, Toast.LENGTH_LONG).show();
		cropImage.setStraighten(30, null, new androidx.fragment.app.n_2(this, 5));
	}

	public final void updateRotateLabel(int i) {
		if (rotateLabel == null)
			return;
		// Locale.US keeps the decimal point a dot: progress 612 shows "16.2°" and 450 shows
		// "0.0°".
		rotateLabel.setText(String.format(Locale.US, "%.1f\u00b0", (i - 450) / 10f));
	}

	public final void updateRotateLabelMobile(int i) {
		if (rotateLabelMobile == null)
			return;
		rotateLabelMobile.setText(String.format(Locale.US, "%.1f\u00b0", (i - 450) / 10f));
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_crop, menu);
		Preferences.applyMenuAppearance(this, menu);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int identifier = item.getItemId();
		if (identifier == R.id.menuCropReset) {
			resetCrop();
			return true;
		} else if (identifier == R.id.menuCropSave) {
			Intent intent = new Intent();
			// Uses the same "XMP" key that onCreate reads from the incoming intent.
			intent.putExtra("XMP", xmpEditor.toXmlString());
			setResult(Activity.RESULT_OK, intent);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The lowercase "xmp" key is the one onCreate reads back from savedInstanceState.
		savedInstanceState.putString("xmp", xmpEditor.toXmlString());
	}

	/**
	 * Order must match the aspectRatios rows, because onCreate hands each chip its index.
	 */
	public static final int[] chipIds = new int[]{
			R.id.chipFree,
			R.id.chip1x1,
			R.id.chip4x3,
			R.id.chip3x2,
			R.id.chip16x9,
			R.id.chipOriginal
	};
}
