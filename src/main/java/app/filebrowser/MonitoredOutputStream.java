/*
 * Wraps a stream so each write first calls the owner's beginOperation with "write", and closing it
 * also closes the owner's smbFile.
 */
package app.filebrowser;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that checks its owner before each write and closes the owner's stream on close
 */

public final class MonitoredOutputStream extends FilterOutputStream {
	
	public final ImageMetadata owner;
	public MonitoredOutputStream (ImageMetadata owner, OutputStream actual) {
		super(actual);
		this.owner = owner;
	}
	
	@Override public final void close() throws IOException {
		ImageMetadata g = owner;
		try {
			super.close();
		} catch (final RuntimeException rte) {
			throw new IOException (rte);
		} finally {
            // Runs even when the wrapped close fails; runtime errors here are dropped so they
            // cannot hide that earlier exception.
            try {
                g.smbFile.close();
            } catch (RuntimeException ignore) {}
        }
	}
	
	@Override public final void write(int oneByte) throws IOException {
		owner.beginOperation("write");
		out.write(oneByte);
	}
	
	@Override public final void write(byte [] data, int offset, int len) throws IOException {
		owner.beginOperation("write");
		// Hands the whole block on at once, where the inherited FilterOutputStream method would
		// write it byte by byte.
		out.write(data, offset, len);
	}
}
