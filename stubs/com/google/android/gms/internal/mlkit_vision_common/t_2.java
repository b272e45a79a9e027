package com.google.android.gms.internal.mlkit_vision_common;

import java.nio.ByteBuffer;

/** Stand-in for EmojiCompat's MetadataListReader.read: the font's emoji metadata table. */
public final class t_2 {
    public static ByteBuffer a(ByteBuffer font) {
        // Returns the whole font; the real read locates and parses its emoji metadata.
        return font.asReadOnlyBuffer();
    }
}
