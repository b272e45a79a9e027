package com.google.android.gms.internal.mlkit_vision_common;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/** Stand-in for TypefaceCompatUtil.mmap: maps the file behind a Uri read-only, or null. */
public final class s7 {
    /**
     * Takes no cancellation signal, and any exception, not only IOException as in
     * TypefaceCompatUtil, gives null.
     */
    public static MappedByteBuffer d(Context context, Uri uri) {
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            if (pfd == null) {
                return null;
            }
            try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = in.getChannel();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            }
        } catch (Exception e) {
            return null;
        }
    }
}
