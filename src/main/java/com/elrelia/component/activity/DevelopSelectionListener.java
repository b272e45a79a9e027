/*
 * Reacts to the develop screen's spinners; the mode tells which setting a spinner controls and
 * what target holds. In modes 0 to 6, target is the current XmpSidecar: the setting is written to
 * it and the preview is re-rendered with applyXmp. Modes 0 to 4 also replay the same index through
 * an XmpSettingWriter of matching mode, handed to applyToSelection. Modes 5 and 6 handle white
 * balance: they sample the preview, apply presets, or arm a colour pick whose result arrives later
 * through ColorPickCallback. In the default mode, target is SharedPreferences and the choice sets
 * the preview quality.
 */
package com.elrelia.component.activity;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.render.ImageRenderer;
import app.crop.XmpSidecar;

import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

public final class DevelopSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final Develop develop;
    public final Object target;

    /**
     * ColorPickCallback mode 2 later reads both develop and target back through this listener.
     */
    public DevelopSelectionListener(Develop develop, Object preference, int mode) {
        this.mode = mode;
        this.develop = develop;
        this.target = preference;
    }

    private void ignoreSpinnerA(AdapterView<?> arg0) {}
    private void ignoreSpinnerB(AdapterView<?> arg0) {}
    private void ignoreSpinnerC(AdapterView<?> arg0) {}
    private void ignoreSpinnerD(AdapterView<?> arg0) {}
    private void ignoreSpinnerE(AdapterView<?> arg0) {}
    private void ignoreSpinnerF(AdapterView<?> arg0) {}
    private void ignoreSpinnerG(AdapterView<?> arg0) {}
    private void ignoreSpinnerH(AdapterView<?> arg0) {}

    @Override
    public void onItemSelected(AdapterView<?> arg0, View view, int arg2, long arg3) {
        XmpSidecar sidecar;
        final Develop develop = this.develop;
        final Object target = this.target;

        boolean result = false;
        switch (mode) {
            case 0:
                sidecar = (XmpSidecar) target;
                sidecar.setIntegerValue(0, arg2, "photomate:ProcessVersion");
                develop.applyXmp(sidecar, true);
                // The writer's mode numbers 0 to 4 match these cases, so each one repeats the
                // write made just above.
                develop.applyToSelection(new XmpSettingWriter(arg2, 0));
                break;
            case 1:
                sidecar = (XmpSidecar) target;
                sidecar.setIntegerValue(0, arg2, "photomate:AutomaticChromaticAberrationCorrection");
                develop.applyXmp(sidecar, true);
                develop.applyToSelection(new XmpSettingWriter(arg2, 1));
                break;
            case 2:
                sidecar = (XmpSidecar) target;
                sidecar.setColorMapping(0, arg2);
                develop.applyXmp(sidecar, true);
                develop.applyToSelection(new XmpSettingWriter(arg2, 2));
                break;
            case 3:
                sidecar = (XmpSidecar) target;
                sidecar.setColorMapping(1, arg2);
                develop.applyXmp(sidecar, true);
                develop.applyToSelection(new XmpSettingWriter(arg2, 3));
                break;
            case 4:
                sidecar = (XmpSidecar) target;
                sidecar.setColorMapping(2, arg2);
                develop.applyXmp(sidecar, true);
                develop.applyToSelection(new XmpSettingWriter(arg2, 4));
                break;
            case 5:
                sidecar = (XmpSidecar) target;
                // Index 0 changes nothing and also skips the re-render below.
                if (arg2 == 1) {
                    sidecar.clearWhiteBalance(true);
                    Develop.applySettings(sidecar, develop, true);
                } else if (arg2 == 2) {
                    // The auto option averages the displayed bitmap and scales the best direction
                    // by 1000 and 150. A null average leaves temperature and tint untouched.
                    int[] parameters = ImageRenderer.averageColor(develop.imageView.getBitmap());
                    if (parameters != null) {
                        double[] compensation = ImageRenderer.findBestDirection(parameters);
                        sidecar.setTemperature((int)(1000 * compensation[0]), false);
                        sidecar.setTint((int)(150 * compensation[1]), false);
                        Develop.applySettings(sidecar, develop, false);
                    }
                } else if (arg2 == 3) {
                    int[] sample = Develop.PANEL_IDS;
                    // The pick is armed only when the Develop has a sidecar loaded.
                    if (develop.xmpSidecar != null) {
                        Toast.makeText(develop.activity, R.string.pickWb, Toast.LENGTH_LONG).show();
                        ExtendedImageView imageView = develop.imageView;
                        ColorPickCallback callback = new ColorPickCallback(develop, 1);
                        // Arms a pick on the image view: the XMP-rendered bitmap is the image
                        // sampled, the threshold size is 200, and ColorPickCallback mode 1 applies
                        // the colour and ends picking.
                        imageView.pickActive = true;
                        imageView.thresholdBitmap = imageView.getXMPBitmap();
                        imageView.thresholdSize = 200;
                        imageView.onPickedListener = callback;
                    }
                }
                // This also runs for index 1, so after a clear, applySettings is called first with
                // true and then again here with false.
                if (arg2 != 0) {
                    develop.applyXmp(sidecar, true);
                    Develop.applySettings(sidecar, develop, false);
                }
                break;
            case 6:
                sidecar = (XmpSidecar) target;
                if (arg2 == 1) {
                    sidecar.clearWhiteBalance(true);
                } else if (arg2 == 2) {
                    int[] parameters = ImageRenderer.averageColor(develop.imageView.getBitmap());
                    if (parameters != null) {
                        // In this mode the auto option goes through the sidecar's
                        // getDcrawInfo().rgbToValues instead of findBestDirection, and passes true
                        // when setting the values.
                        int values[] = sidecar.getDcrawInfo().rgbToValues(parameters[0], parameters[1], parameters[2]);
                        Log.d("auto wb", values[0] + "," + values[1]);
                        sidecar.setTemperature(values[0], true);
                        sidecar.setTint(values[1], true);
                    }
                } else if (arg2 == 3) {
                    Toast.makeText(develop.activity, R.string.pickWb, Toast.LENGTH_LONG).show();
                    ExtendedImageView imageView = develop.imageView;
                    // Passing this listener lets the callback reach both the Develop and this
                    // sidecar.
                    ColorPickCallback callback = new ColorPickCallback(this, 2);
                    imageView.pickActive = true;
                    imageView.thresholdBitmap = imageView.getXMPBitmap();
                    imageView.thresholdSize = 200;
                    imageView.onPickedListener = callback;
                } else if (arg2 == 4) {
                    // Indices 4 to 9 are fixed temperature and tint presets. Index 9 uses the same
                    // temperature as index 4, but with tint 0.
                    sidecar.setTemperature(5500, true);
                    sidecar.setTint(10, true);
                } else if (arg2 == 5) {
                    sidecar.setTemperature(6500, true);
                    sidecar.setTint(10, true);
                } else if (arg2 == 6) {
                    sidecar.setTemperature(7500, true);
                    sidecar.setTint(10, true);
                } else if (arg2 == 7) {
                    sidecar.setTemperature(2850, true);
                    sidecar.setTint(5, true);
                } else if (arg2 == 8) {
                    sidecar.setTemperature(4000, true);
                    sidecar.setTint(30, true);
                } else if (arg2 == 9) {
                    sidecar.setTemperature(5500, true);
                    sidecar.setTint(0, true);
                }
                if (arg2 != 0) {
                    develop.applyXmp(sidecar, true);
                    if (arg2 == 1) {
                        // Only the clear option, index 1, passes true to applySettings.
                        result = true;
                    }
                    Develop.applySettings(sidecar, develop, result);
                }
                break;
            default:
                // commit() writes synchronously. The stored index then indexes xmpResolutions
                // directly, so the spinner positions must stay within that array.
                SharedPreferences.Editor preferences = ((SharedPreferences) target).edit();
                preferences.putInt("xmpPreviewQuality", arg2);
                preferences.commit();
                develop.imageView.setXMPResolution(ExtendedImageView.xmpResolutions[arg2]);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        switch (mode) {
            case 0:
                ignoreSpinnerA(arg0);
                break;
            case 1:
                ignoreSpinnerB(arg0);
                break;
            case 2:
                ignoreSpinnerC(arg0);
                break;
            case 3:
                ignoreSpinnerD(arg0);
                break;
            case 4:
                ignoreSpinnerE(arg0);
                break;
            case 5:
                ignoreSpinnerF(arg0);
                break;
            case 6:
                ignoreSpinnerG(arg0);
                break;
            default:
                ignoreSpinnerH(arg0);
                break;
        }
    }
}
