/*
 * Per-PC keys. attest and sign both derive the alias from the host key through KeyAliases, so
 * signing only finds a key made by attest for exactly the same string. sign opens the keystore of
 * ChainStore.PROVIDER, signs the UTF-8 bytes of the payload and returns the signature
 * Base64-encoded.
 */
package security;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

import app.core.ClipboardManager2;
import keystore.ChainStore;
import transfer.Base64Encoder;

/**
 * The attested key this device pairs with a PC: one keystore key per PC, bound to the challenge
 * the PC handed out, later used to sign the unlock token.
 */
public final class KeyAttestation {

    /** Makes the key for the PC under hostKey (host:port); see ChainStore.create. */
    public ClipboardManager2 attest(String hostKey, String challenge) {
        return ChainStore.create(KeyAliases.aliasFor(hostKey), challenge);
    }

    /** payload signed (SHA256withECDSA) with the PC's key, Base64; null when there is no key. */
    public String sign(String hostKey, String payload) {
        try {
            KeyStore keyStore = KeyStore.getInstance(ChainStore.PROVIDER);
            // A KeyStore instance has to be loaded before any key can be read from it.
            keyStore.load(null);
            PrivateKey key = (PrivateKey) keyStore.getKey(KeyAliases.aliasFor(hostKey), null);
            // A missing alias returns null without any attempt to sign.
            if (key == null) {
                return null;
            }
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(key);
            signature.update(payload.getBytes(StandardCharsets.UTF_8));
            return Base64Encoder.encode(signature.sign());
        } catch (Exception e) {
            Log.d("attestation", "could not sign: " + e);
            return null;
        }
    }
}
