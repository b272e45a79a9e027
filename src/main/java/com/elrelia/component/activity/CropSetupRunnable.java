/*
 * Runs one of two crop-screen setup routines on a CropActivity, chosen by the mode given at
 * construction. Mode 0 copies the current crop rectangle and angle from the XMP editor into the
 * edge and rotation sliders, then applies them. Any other mode refreshes the cropped preview and
 * sidebar and picks the constraint spinner entry and chip that match the stored crop or the last
 * remembered constraint. It then reattaches the listeners and starts a two-step crop tutorial.
 */
package com.elrelia.component.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.elrelia.component.view.CropImageView;
import com.tssystems.photomate3.R;

import app.crop.CropRegion;

public final class CropSetupRunnable implements Runnable {
    public final int mode;
    public final CropActivity cropActivity;

    public CropSetupRunnable(CropActivity cropActivity, int i) {
        this.mode = i;
        this.cropActivity = cropActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Bitmap bitmap;
        boolean z;
        switch (this.mode) {
            case 0:
                CropActivity cropActivity = this.cropActivity;
                // Each edge is multiplied by 1000 to give slider progress, so 0.25 becomes 250.
                // The int cast truncates, so 0.2509 also gives 250.
                RectF rrect = cropActivity.xmpEditor.crop.toRectF();
                cropActivity.leftBar.setProgress((int) (rrect.left * 1000.0f));
                cropActivity.topBar.setProgress((int) (rrect.top * 1000.0f));
                cropActivity.bottomBar.setProgress((int) (rrect.bottom * 1000.0f));
                cropActivity.rightBar.setProgress((int) (rrect.right * 1000.0f));
                if (cropActivity.rotateBar != null) {
                    // Progress is the angle in tenths of a degree plus 450, so -45 maps to 0, 0
                    // maps to 450 and 12.5 maps to 575.
                    cropActivity.rotateBar.setProgress((int) ((cropActivity.xmpEditor.crop.normalizeAngle() * 10.0f) + 450.0f));
                }
                // Each rotation control is null-checked, so only the controls that exist are set.
                ProgressBar progressBar = cropActivity.rotateBarMobile;
                if (progressBar != null) {
                    progressBar.setProgress((int) ((cropActivity.xmpEditor.crop.normalizeAngle() * 10.0f) + 450.0f));
                }
                cropActivity.applyCropValues();
                return;
            default:
                CropActivity cropActivity2 = this.cropActivity;
                int[][] iArr = CropActivity.aspectRatios;
                cropActivity2.updateCroppedBitmap();
                cropActivity2.updateSidebarVisibility();
                AdapterView cropConstrainSpinner = (Spinner) cropActivity2.findViewById(R.id.cropConstrain);
                // The listener is removed while the spinner is set from code, so these
                // setSelection calls do not reach the selection handler. A new handler is attached
                // once the choice is made.
                cropConstrainSpinner.setOnItemSelectedListener(null);
                // This value is logged and later decides between spinner entry 1 and entry 0 when
                // no exact constraint matches.
                boolean hasAspectRatio = cropActivity2.xmpEditor.crop.hasAspectRatio();
                Log.d("constrain", "" + hasAspectRatio);
                if (cropActivity2.xmpEditor.crop.hasAspectRatio()) {
                    CropRegion cropRegion = cropActivity2.xmpEditor.crop;
                    z = cropActivity2.selectMatchingConstrain(cropRegion.aspectWidth, cropRegion.aspectHeight);
                } else {
                    z = false;
                }
                // Fall back to the last used constraint, turned to match the image orientation.
                if (!z && !cropActivity2.xmpEditor.crop.isModified()) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cropActivity2.activity);
                    if (preferences.contains("cropConstrain2_0")) {
                        float[] fArr = {preferences.getFloat("cropConstrain2_0", 0.0f), preferences.getFloat("cropConstrain2_1", 0.0f)};
                        CropImageView cropImage = cropActivity2.cropImage;
                        // For a portrait source, a saved pair of 3 and 2 is tried as 2 and 3.
                        if (cropImage.sourceBitmap.getHeight() > cropImage.sourceBitmap.getWidth()) {
                            z = cropActivity2.selectMatchingConstrain(fArr[1], fArr[0]);
                        } else {
                            z = cropActivity2.selectMatchingConstrain(fArr[0], fArr[1]);
                        }
                        // Treating the remembered pair as a ratio makes a failed match fall back
                        // to entry 1 rather than entry 0.
                        hasAspectRatio = true;
                    }
                }
                // A successful match has already selected its own entry. Only a miss needs a
                // default.
                if (!z) {
                    if (hasAspectRatio) {
                        cropConstrainSpinner.setSelection(1);
                    } else {
                        cropConstrainSpinner.setSelection(0);
                    }
                }
                cropActivity2.findViewById(R.id.cropConstrainSwitch).setOnClickListener(new CropClickListener(cropActivity2, 1));
                cropConstrainSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(cropActivity2, 2));
                if (cropActivity2.xmpEditor.crop.hasAspectRatio()) {
                    CropRegion cropRegion2 = cropActivity2.xmpEditor.crop;
                    float f = cropRegion2.aspectWidth;
                    float f2 = cropRegion2.aspectHeight;
                    // The chip lookup ignores orientation by comparing the long side with the
                    // short side. A 2:3 crop and a 3:2 crop both match a 3,2 or 2,3 table row.
                    float max = Math.max(f, f2);
                    float min = Math.min(f, f2);
                    // Rows 1 to 4 of the ratio table are scanned with exact float equality, and
                    // row 0 is skipped. The first match selects the chip with the same index.
                    int i = 1;
                    while (true) {
                        if (i >= 5) {
                            CropImageView cropImageView = cropActivity2.cropImage;
                            if (cropImageView != null) {
                                bitmap = cropImageView.getBitmap();
                            } else {
                                bitmap = null;
                            }
                            // With no table match, the Original chip is chosen when the crop ratio
                            // is within 0.01 of the bitmap's long-to-short ratio. For example, a
                            // 6000x4000 bitmap gives 1.5, so a 1.505 crop still counts. Otherwise
                            // no chip (-1) is selected.
                            if (bitmap != null && Math.abs((max / min) - (((float) Math.max(bitmap.getWidth(), bitmap.getHeight())) / Math.min(bitmap.getWidth(), bitmap.getHeight()))) < 0.01f) {
                                cropActivity2.selectChip(R.id.chipOriginal);
                                break;
                            } else {
                                cropActivity2.selectChip(-1);
                                break;
                            }
                        } else {
                            int[] iArr2 = iArr[i];
                            float f3 = iArr2[0];
                            float f4 = iArr2[1];
                            if ((f3 != max || f4 != min) && (f3 != min || f4 != max)) {
                                i++;
                            } else {
                                cropActivity2.selectChip(CropActivity.chipIds[i]);
                                break;
                            }
                        }
                    }
                } else {
                    cropActivity2.selectChip(R.id.chipFree);
                }
                // The three arrays are index-aligned with two tutorial steps each, and they are
                // assigned before showNextTutorial is called.
                int[] iArr3 = {R.string.helpCrop, R.string.helpCropMore};
                int[] iArr4 = {R.string.helpCropInfo, R.string.helpCropMoreInfo};
                int[] iArr5 = {R.id.cropImage, R.id.cropMaximize};
                cropActivity2.tutorialResIds = iArr3;
                cropActivity2.tutorialModes = iArr4;
                cropActivity2.tutorialAnchorIds = iArr5;
                cropActivity2.showNextTutorial();
                return;
        }
    }
}
