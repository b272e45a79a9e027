package typefaces;

import android.content.Context;
import android.graphics.Typeface;
import android.os.ParcelFileDescriptor;

import fontfetch.FontResult;

/** Stand-in for androidx.core.graphics.TypefaceCompat: the framework builds the typeface. */
public final class TypefaceHelper {
    public static final Impl impl = new Impl();

    public static class Impl {
        public Typeface createFromFonts(Context context, FontResult[] fonts, int style) {
            if (fonts.length == 0 || fonts[0].uri == null) {
                return null;
            }
            // Uses only fonts[0] and ignores style, while TypefaceCompat picks the font that best
            // matches style.
            try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(fonts[0].uri, "r")) {
                return pfd == null ? null : new Typeface.Builder(pfd.getFileDescriptor()).build();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
