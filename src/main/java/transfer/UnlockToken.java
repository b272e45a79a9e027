/*
 * Holds an unlock payload and its signature, which createSession sends as the request's unlock
 * object.
 */
package transfer;

import java.security.SecureRandom;

public final class UnlockToken {
    public static final SecureRandom random = new SecureRandom();
    public final String payload;
    public final String signature;

    public UnlockToken(String payload, String signature) {
        this.payload = payload;
        this.signature = signature;
    }
}
