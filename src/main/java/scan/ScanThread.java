/*
 * A background loop that sleeps first and refreshes afterwards, so the first refresh comes five
 * seconds after start. An interrupt ends the loop either through the isInterrupted check or
 * through the exception that sleep throws.
 */
package scan;

import app.filebrowser.ImageListLoader;

/**
 * Low-priority background worker. Kind 9: keeps an ImageListLoader's list current, listing its
 * source again every few seconds (refresh(true) only publishes a list that changed) until the
 * thread is interrupted.
 */
public final class ScanThread extends Thread {

	/** Pause between two listings; folder listings are cached for five seconds anyway. */
	private static final long REFRESH_INTERVAL_MS = 5000L;

	public final Object owner;
	public final int kind;

	public ScanThread(Object owner, int kind) {
		this.owner = owner;
		this.kind = kind;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 9:
			// Every kind takes this branch, so owner must always be an ImageListLoader.
			default: {
				ImageListLoader loader = (ImageListLoader) owner;
				try {
					while (!isInterrupted()) {
						Thread.sleep(REFRESH_INTERVAL_MS);
						loader.refresh(true);
					}
				} catch (InterruptedException e) {
					// stopped by the owner (QuickView.onPause)
				}
				break;
			}
		}
	}
}
