/*
 * Holds the scan thread so the bound client can reach its public count, its cancelled flag and its
 * callbacks.
 */
package scanner;

import android.os.Binder;

/**
 * Binder returned by LibraryService: gives the binding side the scan it started.
 */
public final class LibraryBinder extends Binder {
    public final LibraryScanThread thread;

    public LibraryBinder(LibraryScanThread thread) {
        this.thread = thread;
    }
}
