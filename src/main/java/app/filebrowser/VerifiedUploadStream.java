package app.filebrowser;

import com.google.android.gms.internal.ads.r5_2;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jcifs.smb.SmbException;

/**
 * Output stream for a single-file upload done in a verified way. Writes `content` into a dotfile in the
 * target directory. Verifies its size on commit against both the expected size, if one was given, and
 * the size reported by the server, compares the SHA-256 of the sent and the stored data for uploads of
 * up to 8 MiB, then moves the temporary file onto `target`. If the commit fails, the temporary file is
 * deleted.
 */
public final class VerifiedUploadStream extends OutputStream {
    public final ImageMetadata tempFile;
    public final ImageMetadata target;
    public final boolean overwrite;
    public final BufferedOutputStream bufferedOut;
    public long bytesWritten = 0;
    public long expectedSize = -1;
    public MessageDigest digest;
    public boolean closed = false;
    public boolean failed = false;
    public boolean committed = false;
    public boolean discarded = false;

    public VerifiedUploadStream(ImageMetadata target, boolean overwrite) throws SmbException {
        this.target = target;
        this.overwrite = overwrite;
        this.tempFile = target.resolveSibling(SafeReplace.tempName(".tmp"));
        try {
            this.digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            this.digest = null; // cannot verify content; fall back to size checks
        }
        OutputStream raw = null;
        try {
            tempFile.beginOperation("openCreate");
            raw = new MonitoredOutputStream(tempFile, tempFile.smbFile.getOutputStream());
        } catch (IOException | RuntimeException e) {
            // remove the temporary file that could not be opened

            try { tempFile.delete(); } catch (IOException | RuntimeException f) {}
            // sneakyThrow rethrows the original checked exception unchanged, so callers see the
            // open failure itself after the temporary file was removed.
            throw sneakyThrow(e);
        }
        // The 64 KiB buffer collects small writes, so the remote stream receives large chunks.
        bufferedOut = new BufferedOutputStream(raw, 65536);
    }

    @Override
    public void write(byte[] chunk, int offset, int avail) throws IOException {
        if (closed) {
            throw new IOException("stream closed");
        }
        try {
            bufferedOut.write(chunk, offset, avail);
        } catch (IOException | RuntimeException e) {
            failed = true;
            discard();
            throw e;
        }
        // The count goes up only after the buffered write succeeded, so bytesWritten never counts
        // bytes that were refused.
        long totalWritten = (bytesWritten += avail);
        if (digest == null) {
        } else if (totalWritten > 8388608L) {
            digest = null;
        } else {
            digest.update(chunk, offset, avail);
        }
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void flush() throws IOException {
        if (closed) {
        } else {
            try {
                bufferedOut.flush();
            } catch (IOException | RuntimeException e) {
                failed = true;
                discard();
                throw e;
            }
        }
    }

    /**
     * Properly end the stream and discard its incomplete temporary file.
     */
    public void discard() {
        if (closed) {
        } else {
            closed = true;
            discarded = true;
            try {
                bufferedOut.close();
            } catch (IOException | RuntimeException e) {} /* nothing to commit */

            try { tempFile.delete(); } catch (IOException | RuntimeException e) {}
        }
    }

    /**
     * Commit the stream data into `target`. In order for it to succeed, data received correctly,
     * completely (and unmodified), and the final replace steps are OK.
     */
    public void commit2() {
        if (closed) {
            if (committed) {
            } else {
                throw sneakyThrow(new IOException("nothing was committed to " + target.getName()
                    + (failed ? ": an earlier write failed" : ": the stream was discarded")));
            }
        } else {
            closed = true;
            Exception error = null;
            try {
                // Closing flushes the buffer before verify(), so the stored length reflects every
                // byte written.
                bufferedOut.close();
                verify();
                if (overwrite) {
                    SafeReplace.replaceFile(tempFile, target, bytesWritten);
                } else {
                    SafeReplace.moveTo(tempFile, target, bytesWritten); /* keep an existing target file */
                }
            } catch (IOException | RuntimeException e) {
                error = e;
            }
            if (error == null) {
                committed = true;
            } else {
                failed = true;

                // Whatever step failed, the temporary file is removed; a swap in replaceFile may
                // already have consumed it, so the delete can fail and is ignored.
                try { tempFile.delete(); } catch (IOException | RuntimeException e) {}

                throw sneakyThrow(error);
            }
        }
    }

    /**
     * Ensure that the stream was either committed or discarded, removing its temporary file
     * if it was neither.
     */
    @Override
    public void close() throws IOException {
        if (committed) {
        } else if (discarded && !failed) { /* discard() already removed the temporary */
        } else if (closed) {
            throw new IOException("an earlier write to " + target.getName() + " failed, nothing was committed");
        } else {
            discard();
            throw new IOException("the write to " + target.getName() + " was closed without commit(), nothing was committed");
        }
    }

    /**
     * Verify that content stored in `tempFile` is exactly what was sent to the stream, both
     * by comparing sizes and contents.
     */
    public void verify() throws IOException {
        // A negative expectedSize means no size was announced, and only the server size is
        // checked.
        if (expectedSize < 0) {
        } else if (bytesWritten == expectedSize) {
        } else {
            throw new IOException("expected " + expectedSize + " bytes for " + target.getName()
                + " but " + bytesWritten + " were written");
        }
        long stored = tempFile.length();
        if (stored == bytesWritten) {
        } else {
            throw new IOException("the server stored " + stored + " of " + bytesWritten
                + " bytes for " + target.getName());
        }
        // A null digest means SHA-256 was unavailable or the upload exceeded 8 MiB; the content
        // check is then skipped.
        if (digest == null) {
        } else {
            MessageDigest remoteDigest;
            try {
                remoteDigest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                return;
            }
            byte[] buffer = new byte[65536];
            tempFile.beginOperation("openRead");
            r5_2 in = new r5_2(tempFile, tempFile.smbFile.getInputStream());
            try {
                // The loop stops on a read of 0 or less, so a stream that returns 0 bytes ends the
                // comparison early.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    remoteDigest.update(buffer, 0, n);
                }
            } finally {
                try { in.close(); } catch (IOException e) {}
            }
            // isEqual compares the digests in time that does not depend on where they first
            // differ.
            if (MessageDigest.isEqual(digest.digest(), remoteDigest.digest())) {
            } else {
                throw new IOException("the data stored for " + target.getName() + " differs from what was sent");
            }
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
