/*
 * Builds one JSON object by string concatenation, quoting the three text values with n11.a. It
 * writes the object as UTF-8 to a fixed file name in the cache directory and returns that file.
 */
package com.google.android.gms.internal.mlkit_vision_subject_segmentation;

import android.content.Context;

import com.google.android.gms.internal.ads.n11;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.core.ClipboardManager2;

/** Writes the debug attestation dump as JSON into the app's cache folder. */
public final class c1_2 {
    public static File a(Context context, ClipboardManager2 chain, String signingSha256, String nonce) throws IOException {
        // attestationChain is inserted raw and unquoted, so listToString must already produce
        // valid JSON.
        String json = "{\"status\":" + n11.a(String.valueOf(chain.primary))
                + ",\"nonce\":" + n11.a(nonce)
                + ",\"signingSha256\":" + n11.a(signingSha256)
                + ",\"attestationChain\":" + chain.listToString() + "}";
        File file = new File(context.getCacheDir(), "attestation-chain.json");
        // Opening the file truncates any earlier dump; the finally block closes the stream even
        // when the write throws.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        return file;
    }
}
