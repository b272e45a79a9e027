/*
 * Immutable record that one attestation run returns, bundling its output file, certificate chain,
 * signing digest and status text, all fixed at construction.
 */
package attestation;

import java.io.File;

import app.core.ClipboardManager2;

/**
 * Outcome of the debug attestation dump: the JSON file written (or null), the chain (a
 * ClipboardManager2 of the attestation kind), the app's signing certificate SHA-256 and the
 * attestation status as text.
 */
public final class AttestationResult {
    public final File file;
    public final ClipboardManager2 chain;
    public final String signingSha;
    public final String status;

    public AttestationResult(File file, ClipboardManager2 chain, String signingSha, String status) {
        this.file = file;
        this.chain = chain;
        this.signingSha = signingSha;
        this.status = status;
    }
}
