/*
 * Generates an EC P-256 signing key in the Android keystore with the challenge bound into its
 * attestation. It then reads back the key's certificate chain and Base64-encodes each DER
 * certificate. It judges whether the key lives in secure hardware and packs the status and chain
 * into a ClipboardManager2. A too-old platform, an empty challenge, a missing keystore or any
 * other failure each maps to its own AttestationStatus, with an empty chain or no chain at all.
 * release deletes the alias later, and any errors there are only logged.
 */
package keystore;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.elrelia.component.transfer.AttestationStatus;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Collections;

import app.core.ClipboardManager2;
import transfer.Base64Encoder;

/**
 * Makes attested EC keys in the Android keystore. create answers a ClipboardManager2 of the
 * attestation kind: the AttestationStatus and the certificate chain, leaf first, each Base64 DER.
 */
public final class ChainStore {
    /**
     * The JCA provider name of the Android keystore, used for key generation, lookup and
     * KeyFactory alike.
     */
    public static final String PROVIDER = "AndroidKeyStore";

    private ChainStore() {
    }

    /** Makes (or replaces) the signing key under alias with challenge bound into its attestation. */
    public static ClipboardManager2 create(String alias, String challenge) {
        // Attestation challenges need API 24, so older platforms are answered without touching the
        // keystore.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return ClipboardManager2.forAttestation(AttestationStatus.PLATFORM_TOO_OLD);
        }
        if (challenge == null || challenge.isEmpty()) {
            return ClipboardManager2.forAttestation(AttestationStatus.NO_CHALLENGE);
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, PROVIDER);
            // The challenge is passed as UTF-8 bytes, so the verifier must encode it the same way
            // to compare it.
            generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setAttestationChallenge(challenge.getBytes(StandardCharsets.UTF_8))
                    .build());
            KeyPair pair = generator.generateKeyPair();

            KeyStore keyStore = KeyStore.getInstance(PROVIDER);
            // The Android keystore must be loaded, with a null parameter, before entries can be
            // read.
            keyStore.load(null);
            // The chain is read back from the keystore, because the generated KeyPair carries no
            // certificates.
            Certificate[] chain = keyStore.getCertificateChain(alias);
            if (chain == null || chain.length == 0) {
                return ClipboardManager2.forAttestation(AttestationStatus.NOT_SUPPORTED);
            }
            ArrayList<String> encoded = new ArrayList<>(chain.length);
            for (Certificate certificate : chain) {
                encoded.add(Base64Encoder.encode(certificate.getEncoded()));
            }

            // KeyInfo is only available through a KeyFactory of the same provider and the key's
            // algorithm.
            KeyFactory factory = KeyFactory.getInstance(pair.getPrivate().getAlgorithm(), PROVIDER);
            KeyInfo info = factory.getKeySpec(pair.getPrivate(), KeyInfo.class);
            boolean hardware;
            // From API 31 the security level replaces isInsideSecureHardware. Only TEE or
            // StrongBox count as hardware.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                int level = info.getSecurityLevel();
                hardware = level == KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT
                        || level == KeyProperties.SECURITY_LEVEL_STRONGBOX;
            } else {
                hardware = info.isInsideSecureHardware();
            }
            // A chain of one self-signed certificate, or a key outside secure hardware, attests
            // nothing.
            AttestationStatus status = chain.length > 1 && hardware
                    ? AttestationStatus.ATTESTED : AttestationStatus.SOFTWARE_ONLY;
            return new ClipboardManager2(status, 18, encoded, false);
        } catch (NoSuchProviderException | KeyStoreException e) {
            Log.d("attestation", "no keystore: " + e);
            return new ClipboardManager2(AttestationStatus.NOT_SUPPORTED, 18, Collections.emptyList(), false);
        } catch (Exception e) {
            Log.d("attestation", "attestation failed: " + e);
            return new ClipboardManager2(AttestationStatus.FAILED, 18, Collections.emptyList(), false);
        }
    }

    /** Drops the key under alias. */
    public static void release(String alias) {
        try {
            KeyStore keyStore = KeyStore.getInstance(PROVIDER);
            keyStore.load(null);
            keyStore.deleteEntry(alias);
        } catch (Exception e) {
            Log.d("attestation", "could not drop " + alias + ": " + e);
        }
    }
}
