/*
 * Runs the given thumbnail work on a low-priority thread and restarts it on demand. At most one
 * live thread is kept per loader.
 */
package files;

/**
 * Loads the thumbnails of a listing on its own thread; the gallery interrupts the thread when it
 * pauses and resumes the loading when it comes back.
 */
public final class ThumbnailLoader {
    public final Runnable work;
    /**
     * Volatile so the gallery, which interrupts this thread, sees the one most recently started.
     */
    public volatile Thread loaderThread;

    public ThumbnailLoader(Runnable work) {
        this.work = work;
    }

    /** Starts the loading thread again unless it is still running. */
    public void resume() {
        Thread thread = loaderThread;
        // A thread that was interrupted but has not yet returned is still alive and is not
        // replaced. The work then stays with that thread until it ends.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(work);
            // Minimum priority keeps thumbnail loading from competing with UI work.
            thread.setPriority(Thread.MIN_PRIORITY);
            loaderThread = thread;
            thread.start();
        }
    }
}
