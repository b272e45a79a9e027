/*
 * LRU cache of bitmap holders whose entry size is the bitmap's byte count, so a holder without a
 * bitmap costs nothing.
 */
package app.gallery;

import android.app.ActivityManager;
import android.content.Context;
import android.util.LruCache;

import decoder.BitmapHolder;

public final class BitmapCache extends LruCache<String, BitmapHolder> {
	public BitmapCache(final int maxSize) {
		super(maxSize);
	}

	public static BitmapCache create(final Context context, final int divider) {
		final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// The byte limit comes from the memory class in MB, e.g. memClass 192 with divider 2 gives
		// 192*1048576/2/6 = 16777216.
		return new BitmapCache(memClass * 1048576 / divider / 6);
	}

	@Override
	public final int sizeOf(final String key, final BitmapHolder value) {
		if (value.getBitmap() == null)
			return 0;
		return value.getBitmap().getByteCount();
	}
}
