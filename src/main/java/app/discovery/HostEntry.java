package app.discovery;

/** A resolved peer: its current IP plus, when known, a friendly name. */
public final class HostEntry {
    public final String host;
    /** Friendly name if discovery produced one, else null. */
    public final String name;
    /**
     * Bitmask of the discovery sources that reported this host (e.g. 1 = mDNS, 2 = WS-Discovery).
     * When another source reports a known host, its bit is ORed in.
     */
    public final int flags;

    /**
     * Arguments come in the order host, flags, name, which differs from the field order; callers
     * pass the source bit second.
     */
    public HostEntry(String host, int flags, String name) {
        this.host = host;
        this.name = name;
        this.flags = flags;
    }
}
