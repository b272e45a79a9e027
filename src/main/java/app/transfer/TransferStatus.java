/*
 * Immutable value object that the transfer service builds for each state change and the screen
 * reads. Every field is fixed at construction, so a new state always means a new instance.
 */
package app.transfer;

import com.google.android.gms.internal.ads.k2;

/**
 * One snapshot of the send-to-PC service's state, published to SendToPcActivity. revision is the
 * transfer's number, so a finished result is reported once.
 */
public final class TransferStatus {
    public final long revision;
    public final boolean preparing;
    public final boolean sending;
    public final String targetName;
    public final String currentFileName;
    public final int fileIndex;
    public final int fileCount;
    /**
     * progressDone is measured against progressTotal and fileIndex against fileCount; no range is
     * enforced here.
     */
    public final long progressDone;
    public final long progressTotal;
    /** Set once the transfer has finished, else null. */
    public final k2 result;

    public TransferStatus(long revision, boolean preparing, boolean sending, String targetName,
                          String currentFileName, int fileIndex, int fileCount, long progressDone,
                          long progressTotal, k2 result) {
        this.revision = revision;
        this.preparing = preparing;
        this.sending = sending;
        this.targetName = targetName;
        this.currentFileName = currentFileName;
        this.fileIndex = fileIndex;
        this.fileCount = fileCount;
        this.progressDone = progressDone;
        this.progressTotal = progressTotal;
        this.result = result;
    }
}
