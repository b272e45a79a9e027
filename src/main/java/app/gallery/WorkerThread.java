package app.gallery;

/**
 * Base class for worker threads.
 */
public abstract class WorkerThread extends Thread {
}
