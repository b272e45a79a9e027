/*
 * Builds keystore aliases by prefixing a fixed string to the PC's host:port key, giving each
 * paired PC its own alias.
 */
package security;

/** Android keystore aliases of the send-to-PC attestation keys, one per paired PC. */
public final class KeyAliases {
    private KeyAliases() {
    }

    /** The alias for the PC under fingerprint (its host:port key). */
    public static String aliasFor(String fingerprint) {
        return "photomate_pc_" + fingerprint;
    }
}
