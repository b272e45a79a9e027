package transfer;

/**
 * A PC companion found by NSD, typed in by hand or answering /photomate/v1/hello.
 */
public final class DiscoveredPeer {
    public final String address;
    public final int port;
    /** The name the PC gives itself, or its NSD service name. */
    public final String name;
    public final int maxProtocol;
    public final int minProtocol;
    /** The PC currently accepts pairing codes. */
    public final boolean pairingOpen;
    /** Challenge the PC wants the attestation key bound to; null from NSD or an older PC. */
    public final String challenge;
    /** The NSD service name the peer was resolved from, which a lost service is matched by. */
    public String serviceName;

    public DiscoveredPeer(String address, int port, String name, int maxProtocol, int minProtocol,
                          boolean pairingOpen, String challenge) {
        this.address = address;
        this.port = port;
        this.name = name;
        this.maxProtocol = maxProtocol;
        this.minProtocol = minProtocol;
        this.pairingOpen = pairingOpen;
        this.challenge = challenge;
    }

    /** host:port, the key pairings and attestation keys are stored under. */
    public String key() {
        return address + ":" + port;
    }
}
