/*
 * Keeps the status and the error code the PC returned for a refused send as separate fields, next
 * to the readable message, so callers can ask needsPairing whether to pair again.
 */
package com.elrelia.component.transfer;

import java.io.IOException;

/**
 * The PC answered a send-to-PC request with an error status and code.
 */
public final class TransferClient$TransferRefusedException extends IOException {
    public final int status;
    public final String error;

    public TransferClient$TransferRefusedException(int status, String error) {
        super("PC refused (" + status + "): " + error);
        this.status = status;
        this.error = error;
    }

    /** The PC no longer knows this device's token, so it has to be paired again. */
    public boolean needsPairing() {
        // Either signal is enough: status 401 or 403, or the error notPaired with any status. A
        // null error simply fails the equals test.
        return status == 401 || status == 403 || "notPaired".equals(error);
    }
}
