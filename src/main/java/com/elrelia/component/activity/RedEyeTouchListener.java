/*
 * Records a red-eye point where the user taps the develop image, then reapplies the edits. The
 * tap, in normalized image coordinates, becomes a small rectangle appended to the RedEyePoints
 * list. The spinner's current choice is appended to the RedEyeTypes list, so each type entry
 * follows the point added in the same call.
 */
package com.elrelia.component.activity;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.tssystems.photomate3.R;

import app.ui.GestureHandler;
import app.crop.RawSettings;
import app.crop.XmpLabels;

public final class RedEyeTouchListener extends GestureHandler {
    public final Develop develop;
    public final int visibility;

    public RedEyeTouchListener(Develop develop, int i) {
        this.develop = develop;
        this.visibility = i;
    }

    @Override // gesture.GestureHandler
    public final void applyPixels(int[] iArr, int i, float f, float f2) {

        Develop develop = this.develop;
        AdapterView adapterView = (Spinner) develop.findViewById(R.id.xmpRedEyeType);
        Bitmap bitmap = develop.imageView.getBitmap();
        // Horizontal half size of the marker, corrected for the aspect ratio.
        float f3 = 0.01f / ((float) bitmap.getWidth() / bitmap.getHeight());

        // Example: on a 4000x3000 bitmap the ratio is 1.333, so the half width is 0.0075. A tap at
        // (0.5, 0.5) then gives the rectangle 0.4925, 0.49, 0.5075, 0.51.
        RectF rectF = new RectF(f - f3, f2 - 0.01f, f + f3, f2 + 0.01f);
        develop.hintView.setVisibility(this.visibility);
        Log.d("redeye", rectF.toShortString());
        RawSettings rawSettings = develop.xmpSidecar;
        int selectedItemPosition = adapterView.getSelectedItemPosition();

        String text = rawSettings.getText("photomate:RedEyePoints");
        // Each point adds four semicolon-separated numbers in left, top, right, bottom order. The
        // separator is added only when the list already has content, so the string never starts
        // with a semicolon.
        if (!text.isEmpty()) {
            text = text + ";";
        }
        rawSettings.setStringValue("photomate:RedEyePoints", 0, new StringBuilder(text).append(rectF.left).append(";").append(rectF.top).append(";").append(rectF.right).append(";").append(rectF.bottom).toString());
        String text2 = rawSettings.getText("photomate:RedEyeTypes");
        if (!text2.isEmpty()) {
            text2 = text2 + ";";
        }

        rawSettings.setStringValue("photomate:RedEyeTypes", 0, text2 + selectedItemPosition);
        rawSettings.lastEdit = new XmpLabels(1, 11, null);
        develop.applyXmp(develop.xmpSidecar, true);
        // The controls are refreshed after the reapply so they reflect the updated point lists.
        develop.updateControls();
    }
}
