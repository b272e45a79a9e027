/*
 * A queued task that probes one host of a subnet scan. It returns at once if the scan is already
 * cancelled or its thread interrupted; otherwise it checks the port and reports the host to the
 * callback. The cancel flag is read again after the probe, so a scan stopped while a slow host was
 * being checked reports nothing more.
 */
package com.google.android.gms.ads.nonagon.signalgeneration;

import java.util.concurrent.atomic.AtomicBoolean;

import app.core.ClipboardManager2;
import scan.ScanCallback;

/**
 * A queued probe. Kind 19: one host of the SmbDiscovery subnet scan; a is the scanner (its
 * primary is the cancel flag), b the host, c the ScanCallback told when the SMB port answers.
 */
public final class i_2 implements Runnable {

	public final Object a;
	public final Object b;
	public final Object c;
	public final int kind;
	public final boolean flag;

	public i_2(Object a, Object b, Object c, int kind, boolean flag) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.kind = kind;
		this.flag = flag;
	}

	@Override
	public final void run() {
		switch (kind) {
			// Case 19 falls through into default, so every kind runs this probe.
			case 19:
			default: {
				ClipboardManager2 scanner = (ClipboardManager2) a;
				String host = (String) b;
				// a cancelled scan skips the hosts still queued
				if (((AtomicBoolean) scanner.primary).get() || Thread.currentThread().isInterrupted()) {
					return;
				}
				if (ClipboardManager2.isPortReachable(900, host) && !((AtomicBoolean) scanner.primary).get()) {
					((ScanCallback) c).onHostFound(host);
				}
				break;
			}
		}
	}
}
