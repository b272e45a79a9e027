package fontfetch;

import android.net.Uri;

/** Stand-in for FontsContractCompat.FontInfo: status (0 = OK) and the font file. */
public class FontResult {
    public final int statusCode;
    public final Uri uri;

    public FontResult(int statusCode, Uri uri) {
        this.statusCode = statusCode;
        this.uri = uri;
    }
}
