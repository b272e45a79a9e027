package com.google.android.gms.internal.mlkit_vision_common;

import emojidata.MetadataStore;

/** Stand-in for EmojiCompat.MetadataRepoLoaderCallback: b = loaded, a = failed. */
public abstract class r_2 {
    public abstract void b(MetadataStore metadata);

    public abstract void a(Throwable error);
}
