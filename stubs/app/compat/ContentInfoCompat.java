package app.compat;

/** Stand-in for androidx.core.view.ContentInfoCompat: wraps the platform content. */
public class ContentInfoCompat {
    public final app.content.ContentInfoWrapper compat;

    public ContentInfoCompat(app.content.ContentInfoWrapper compat) {
        this.compat = compat;
    }
}
