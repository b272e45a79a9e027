/*
 * Immutable record of a paired PC: host, port, name, the token it issued and its id. getKey joins
 * host and port.
 */
package transfer;

/**
 * A paired PC as kept by PairingStore: where it is, its name, the token it issued and its id.
 */
public final class PcTransferItem {
    public final String host;
    public final int port;
    public final String name;
    public final String token;
    public final String pcId;

    public PcTransferItem(String host, int port, String name, String token, String pcId) {
        this.host = host;
        this.port = port;
        this.name = name;
        this.token = token;
        this.pcId = pcId;
    }

    /** host:port, as DiscoveredPeer.key(). */
    public String getKey() {
        // Built the same way as DiscoveredPeer.key(), so a discovered peer and its stored pairing
        // match by string equality.
        return host + ":" + port;
    }
}
