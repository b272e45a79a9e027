/*
 * Wraps a caller's callback for applyToPaint. A typeface arriving through b is first applied to
 * the held TextPaint via applyTypeface and then forwarded with its flag unchanged; a failure
 * through a is only forwarded, so the paint keeps the typeface it already had.
 */
package text.appearance;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.q9_2;

public final class PaintFontCallback extends q9_2 {

    public final TextAppearance textAppearance;
    public final Context context;
    public final TextPaint paint;
    public final q9_2 callback;

    public PaintFontCallback(
            @NonNull TextAppearance textAppearance,
            @NonNull Context context,
            @NonNull TextPaint paint,
            @NonNull q9_2 callback) {
        this.textAppearance = textAppearance;
        this.context = context;
        this.paint = paint;
        this.callback = callback;
    }

    @Override
    public void a(int reason) {
        callback.a(reason);
    }

    @Override
    public void b(@NonNull Typeface typeface, boolean fontResolvedSynchronously) {
        textAppearance.applyTypeface(context, paint, typeface);
        callback.b(typeface, fontResolvedSynchronously);
    }
}
