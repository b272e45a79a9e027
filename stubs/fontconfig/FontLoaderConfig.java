package fontconfig;

import android.net.Uri;

/** Stand-in for EmojiCompat's font request config: where the emoji font file is. */
public class FontLoaderConfig {
    public final Uri fontUri;

    public FontLoaderConfig(Uri fontUri) {
        this.fontUri = fontUri;
    }
}
