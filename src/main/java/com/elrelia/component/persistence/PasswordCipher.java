/*
 * Turns a network password into stored text using AES-GCM under one key, which is held in the
 * Android key store under a fixed alias. The key is created on the first encryption and reused
 * afterwards. Each call gets a fresh random nonce from the cipher, so the same password gives
 * different stored text every time.
 */
package com.elrelia.component.persistence;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Encrypts the stored network passwords with an AES key kept in the Android key store. The stored
 * form is "enc1:" followed by Base64 of the 12 byte GCM nonce and the cipher text, as read back by
 * PhotoDatabase.getNetworks.
 */
public final class PasswordCipher {
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String ALIAS = "networkPasswords";
    /**
     * Created on the first getInstance call; that method and getSecretKey are synchronized on the
     * class.
     */
    private static PasswordCipher instance;

    public static synchronized PasswordCipher getInstance() {
        if (instance == null) {
            instance = new PasswordCipher();
        }
        return instance;
    }

    /** Returns the key, creating it first when create is set; null when there is none. */
    public static synchronized SecretKey getSecretKey(boolean create) throws GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        try {
            // An AndroidKeyStore must be loaded before it can be queried. The checked IOException
            // is wrapped so that callers handle only GeneralSecurityException.
            keyStore.load(null);
        } catch (java.io.IOException e) {
            throw new GeneralSecurityException(e);
        }
        // An existing key is always returned first, so create matters only while no key exists.
        // Synchronization keeps two threads of this process from generating the key at the same
        // time.
        if (keyStore.containsAlias(ALIAS)) {
            return (SecretKey) keyStore.getKey(ALIAS, null);
        }
        if (!create) {
            return null;
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        // The key is restricted to GCM without padding and to encrypt and decrypt, which matches
        // the AES/GCM/NoPadding transformation used in encrypt.
        generator.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }

    /** An empty or missing password is stored as empty text. */
    public String encrypt(String password) throws GeneralSecurityException {
        if (password == null || password.length() == 0) {
            return "";
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed in, so the key store picks a random nonce on init. getIV reads it back
        // so it can be stored in front of the cipher text.
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(true));
        byte[] nonce = cipher.getIV();
        byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
        // The layout is the nonce followed by the cipher text, and the cipher text ends with the
        // GCM tag. For a seven byte password with the default 16 byte tag that is 12 + 7 + 16 = 35
        // bytes, Base64 encoded after the enc1: prefix.
        byte[] out = new byte[nonce.length + encrypted.length];
        System.arraycopy(nonce, 0, out, 0, nonce.length);
        System.arraycopy(encrypted, 0, out, nonce.length, encrypted.length);
        return "enc1:" + BaseEncoding.base64().encode(out);
    }
}
