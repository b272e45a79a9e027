package text.appearance;

import android.graphics.Typeface;

import androidx.annotation.NonNull;

/**
 * Receives the typeface once a text appearance's font has been resolved.
 */
public interface FontCallback {
    /**
     * Called when the font has been loaded and parsed into a {@link Typeface} instance.
     * @param typeface The loaded typeface.
     */
    void onFontLoaded(@NonNull Typeface typeface);
}
