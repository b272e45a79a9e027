/*
 * A watermark preset built over the JSON keys of DatabasePreference, in which the mode chooses
 * between an image file and text. getBitmap renders a text watermark at a fixed text size into a
 * bitmap just large enough for all its lines, and leaves scaling and placement to the caller.
 */
package com.elrelia.component.persistence;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.elrelia.component.decoder.v2.BitmapData;

import app.filebrowser.ExtendedFile;

/**
 * A watermark preset, stored in the watermarkPreferences table. Mode 0 draws an image file, the
 * other modes draw the preset's text in its colour. Layout keys (x, y, width, height, opacity,
 * keepAspect, ninePatch) are read by Preferences.applyWatermark.
 */
public class WatermarkPreference extends DatabasePreference {

    public WatermarkPreference(PhotoDatabase database, String name, String json) {
        super(database, name, json);
    }

    /** A copy to change without touching the original. */
    public WatermarkPreference(WatermarkPreference other) {
        // The copy goes through toJSON() and is parsed again, so it owns a separate JSONObject and
        // its edits never change the original object.
        super(other.database, other.name, other.toJSON());
    }

    @Override
    public void save() {
        saveTo("watermarkPreferences");
    }

    public int getMode() {
        return getInt("mode", 0);
    }

    public int getColor() {
        return getInt("color", Color.WHITE);
    }

    public String getText() {
        return getString("text", "");
    }

    public ExtendedFile getFile() {
        return new ExtendedFile(database.context, getString("file", ""));
    }

    /** An image watermark needs an existing file, a text watermark some text. */
    public boolean isValid() {
        if (getMode() == 0) {
            // The empty-path test comes first and short-circuits, so an unset file is invalid
            // without getFile being called.
            return getString("file", "").length() > 0 && getFile().exists();
        }
        // Text made only of whitespace counts as no text.
        return getText().trim().length() > 0;
    }

    /**
     * The text of a text watermark drawn into a bitmap (one line per text line); null for an image
     * watermark, whose file is loaded by the caller.
     */
    public Bitmap getBitmap(ExtendedFile file, BitmapData target) {
        if (getMode() == 0 || getText().length() == 0) {
            return null;
        }
        String[] lines = getText().split("\n");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColor());
        // The bitmap size follows from this fixed 100 px text size. For example, a line height of
        // 117 px and three lines give a bitmap 351 px tall.
        paint.setTextSize(100);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        // Starting at 1 instead of 0 keeps the width at least one pixel, because createBitmap
        // rejects a zero width.
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width), (int) Math.ceil(lineHeight * lines.length), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            // Line i has its baseline at i line heights minus the ascent. The ascent is negative,
            // so the first line sits fully inside the bitmap and its tops are not clipped.
            canvas.drawText(lines[i], 0, i * lineHeight - metrics.ascent, paint);
        }
        return bitmap;
    }
}
