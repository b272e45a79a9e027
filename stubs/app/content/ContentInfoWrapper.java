package app.content;

import android.view.ContentInfo;

/** Stand-in for ContentInfoCompat.Compat31Impl: the platform ContentInfo (API 31). */
public class ContentInfoWrapper {
    public final ContentInfo info;

    public ContentInfoWrapper(ContentInfo info) {
        this.info = info;
    }
}
