/*
 * Pairs a file with its sidecar. openSidecar calls straight through sidecar, so it needs a
 * non-null sidecar.
 */
package sendtopc;

import java.io.InputStream;

import app.filebrowser.ExtendedFile;

/** A file to send to the PC, with its XMP sidecar when it has one. */
public final class SendItem {
    public final ExtendedFile source;
    public final ExtendedFile sidecar;

    public SendItem(ExtendedFile source, ExtendedFile sidecar) {
        this.source = source;
        this.sidecar = sidecar;
    }

    public InputStream openSidecar() {
        return sidecar.openInputStream2();
    }
}
