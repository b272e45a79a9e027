package com.google.android.gms.internal.ads;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

/** Stand-in for ContentInfoCompat's API 31 helpers: they hand on to android.view.ContentInfo.Builder. */
public final class w01 {
    public static ContentInfo.Builder g(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    public static void q(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void p(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void r(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }
}
