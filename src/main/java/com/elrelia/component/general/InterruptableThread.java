/*
 * A thread base class whose sleep also reports interruption.
 */
package com.elrelia.component.general;

public class InterruptableThread extends Thread {

	protected static final int TIME_SHORT = 600;
	protected static final int TIME_VERY_SHORT = 200;
	public static final int TIME_LONG = 1200;
	
	/**
	 * Returns true if interrupted before or during the sleep; a pending interrupt makes sleep
	 * throw at once.
	 */
	public boolean waitForInterrupt(int msecs) {
		try {
			sleep(msecs);
		} catch (InterruptedException e) {
			return true;
		}
		return isInterrupted();
	}
	
}
