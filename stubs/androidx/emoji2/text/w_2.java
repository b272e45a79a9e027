package androidx.emoji2.text;

import android.content.Context;
import android.net.Uri;

import fontconfig.FontLoaderConfig;
import fontfetch.FontResult;

/**
 * Stand-in for EmojiCompat's FontRequestMetadataLoader: context (a), font request config (c), lock
 * (d) and the waiting callback (k); b() fetches the font, a() ends the load.
 */
public class w_2 {
    public final Context a;
    public final FontLoaderConfig c;
    public final Object d = new Object();
    public com.google.android.gms.internal.mlkit_vision_common.r_2 k;

    public w_2(Context context, FontLoaderConfig config) {
        this.a = context;
        this.c = config;
    }

    /** The font of the request: status 0 with the font file's Uri, or status 1 when none is set. */
    public FontResult b() {
        // Builds the result from the set Uri alone, while EmojiCompat queries the font provider.
        Uri uri = c.fontUri;
        return new FontResult(uri == null ? 1 : 0, uri);
    }

    /** Ends the load: the callback is dropped. */
    public void a() {
        synchronized (d) {
            k = null;
        }
    }
}
