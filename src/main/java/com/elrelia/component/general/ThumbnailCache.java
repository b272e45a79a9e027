/*
 * LRU cache of decoded thumbnails keyed by string and sized by bitmap bytes. The default size is
 * one sixth of the app's memory class, optionally split further by a divider.
 */
package com.elrelia.component.general;

import android.app.ActivityManager;
import android.content.Context;
import android.util.LruCache;

import com.elrelia.component.decoder.v2.IBitmapData;

public class ThumbnailCache extends LruCache<String, IBitmapData> {
    public ThumbnailCache(int size) {
        super(size);
    }

    public static ThumbnailCache useDefaultSize(Context context) {
        return useDefaultSize(context, 1);
    }

    /**
     * The memory class is given in megabytes. A class of 192 with divider 1 gives 201326592 bytes,
     * and dividing by 6 leaves a 33554432-byte (32 MiB) cache; divider 2 halves that.
     */
    public static ThumbnailCache useDefaultSize(Context context, int divider) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        int memory = (1024 * 1024 * memoryClass) / divider;
        // use only a fraction of the memory as cache
        return new ThumbnailCache(memory / 6);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, IBitmapData oldValue, IBitmapData newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, IBitmapData value) {
        // Entries without a bitmap cost nothing, so they never push out real thumbnails; otherwise
        // the cost is the bitmap's byte count, matching the byte-based limit.
        if (value.getBitmap() == null)
            return 0;
        return value.getBitmap().getByteCount();
    }
}
