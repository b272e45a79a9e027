/*
 * Receives the result of a font request started by TextAppearance.loadFont. Success restyles the
 * typeface with textStyle, stores it and passes it to the wrapped callback's b with the
 * synchronous flag false; failure forwards the reason to a. Both set fontResolved, so later loads
 * answer at once with the current typeface.
 */
package text.appearance;

import android.graphics.Typeface;

import androidx.annotation.NonNull;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.q9_2;

import res.FontRequestCallback;

public final class FontLoadCallback extends FontRequestCallback {

    public final TextAppearance textAppearance;
    public final q9_2 callback;

    public FontLoadCallback(@NonNull TextAppearance textAppearance, q9_2 callback) {
        this.textAppearance = textAppearance;
        this.callback = callback;
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        textAppearance.fontResolved = true;
        callback.a(reason);
    }

    @Override
    public void onFontRetrieved(@NonNull Typeface typeface) {
        textAppearance.typeface = Typeface.create(typeface, textAppearance.textStyle);
        textAppearance.fontResolved = true;
        callback.b(textAppearance.typeface, false /* fontResolvedSynchronously */);
    }
}
