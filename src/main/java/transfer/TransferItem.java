/*
 * Immutable entry announced to the server for one item: an id, a name, and the size and hash of
 * the main data plus those of an optional sidecar.
 */
package transfer;

public final class TransferItem {
    public final String id;
    public final String name;
    public final long size;
    public final String sha256;
    public final long sidecarSize;
    public final String sidecarSha256;

    public TransferItem(String id, String name, long size, String sha256, long sidecarSize, String sidecarSha256) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.sha256 = sha256;
        this.sidecarSize = sidecarSize;
        this.sidecarSha256 = sidecarSha256;
    }
}
