package filebrowser;

/** Debug hooks; in debuggable builds BaseActivity hands it the queue that shows storage errors. */
public final class DebugLog {
    /** The app.gallery.ErrorDialogQueue. */
    public static volatile Object errorQueue;
}
