package text.appearance;

import android.graphics.Typeface;

import androidx.annotation.NonNull;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.q9_2;

/**
 * Font callback that forwards the result to a {@link FontCallback} unless it has been cancelled.
 * On failure the fallback typeface given at construction is delivered instead.
 */
public final class CancellableFontCallback extends q9_2 {

    public final Typeface typeface;
    public final FontCallback callback;
    /**
     * Set by the owner to suppress delivery. It is checked on every result, so a load that
     * finishes after cancelling is dropped.
     */
    public boolean cancelled;

    public CancellableFontCallback(@NonNull FontCallback callback, @NonNull Typeface typeface) {
        this.typeface = typeface;
        this.callback = callback;
    }

    @Override
    public void a(int reason) {
        if (!cancelled) {
            callback.onFontLoaded(typeface);
        }
    }

    /**
     * A loaded typeface replaces the fallback. The cache flag is ignored.
     */
    @Override
    public void b(Typeface typeface, boolean fromMemoryCache) {
        if (!cancelled) {
            callback.onFontLoaded(typeface);
        }
    }
}
