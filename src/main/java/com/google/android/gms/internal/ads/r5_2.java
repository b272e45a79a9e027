/*
 * Each read overload calls owner.beginOperation with "read" before delegating to the wrapped
 * stream. Single-array reads reach the three-argument overload through FilterInputStream. close
 * shuts the wrapped stream first and the owner's smbFile second.
 */
package com.google.android.gms.internal.ads;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.filebrowser.ImageMetadata;

/**
 * An input stream that checks its owner before each read and closes the owner's file on close
 * (the reading counterpart of app.filebrowser.MonitoredOutputStream).
 */
public final class r5_2 extends FilterInputStream {

	public final ImageMetadata owner;

	public r5_2(ImageMetadata owner, InputStream actual) {
		super(actual);
		this.owner = owner;
	}

	@Override public final int read() throws IOException {
		owner.beginOperation("read");
		return in.read();
	}

	@Override public final int read(byte[] data, int offset, int len) throws IOException {
		owner.beginOperation("read");
		return in.read(data, offset, len);
	}

	@Override public final void close() throws IOException {
		ImageMetadata g = owner;
		try {
			// A RuntimeException from the wrapped close is rethrown as an IOException, so callers
			// of close see only the declared exception type.
			super.close();
		} catch (final RuntimeException rte) {
			throw new IOException(rte);
		} finally {
			try {
				// Runs even when the first close failed. A RuntimeException here is swallowed so
				// it cannot replace the exception already in flight.
				g.smbFile.close();
			} catch (RuntimeException ignore) {}
		}
	}
}
