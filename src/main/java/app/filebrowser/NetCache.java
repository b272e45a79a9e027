package app.filebrowser;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * On-disk cache for network files: copies a network image into the app's cache
 * directory ("netcache") so it can be opened as a local file.
 * <p>A copy is only kept if it was complete; the newest three files are always kept,
 * older ones are deleted once the cache exceeds 1 GiB.
 */
public abstract class NetCache {
    /**
     * 1 GiB total, with stale .part files counted as older than one hour.
     */
    private static final long MAX_BYTES = 1024L * 1024L * 1024L; // 1 GiB
    private static final long PART_STALE_MS = 60L * 60L * 1000L;
    private static final int NEVER_DELETE_FIRST = 3;

	// one lock object per cache key
    public static final ConcurrentHashMap netCacheLocks = new ConcurrentHashMap();

    /**
     * Returns a local copy of the given network image, copying it into the cache
     * unless an up-to-date copy exists. The returned file refers back to the image
     * as its source file. Returns null if the image is no network file or the copy
     * failed. Blocks; call it from a background thread.
     */
    public static ExtendedFile fetchToCache(Context appContext, ExtendedFile image) {
        // Only SMB images are cached. A null context or image returns null.
        if (appContext == null || image == null || !image.isSmb()) {
            return null;
        }
        File cacheDir = appContext.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        File netDir = new File(cacheDir, "netcache");
        long now = System.currentTimeMillis();
        File cacheFile = null;
        long size;
        long mtime;
        try {
            size = image.getLength();
            if (image.smbHandle != null) {
                try {
                    mtime = image.smbHandle.lastModified();
                } catch (Throwable t) {
                    mtime = 0L;
                }
            } else {
                mtime = image.file != null ? image.file.lastModified() : 0L;
            }
        } catch (RuntimeException ignored) {
            return null;
        }
        // A size of 0 or less is never cached, so the method returns null.
        if (size > 0L) {
            String sigHex;
            try {
                // The key changes when the path, size or modification time changes, so a changed
                // remote file gets a new cache entry.
                String signature = image.toString() + "\n" + size + "\n" + mtime;
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                byte[] signatureBytes = digest.digest(signature.getBytes(StandardCharsets.UTF_8));
                StringBuilder sigStr = new StringBuilder();
                for (byte b : signatureBytes) {
                    sigStr.append(Character.forDigit((b >> 4) & 0xF, 16));
                    sigStr.append(Character.forDigit(b & 0xF, 16));
                }
                sigHex = sigStr.toString();
            } catch (NoSuchAlgorithmException e) {
                // Fallback key if SHA-1 is unavailable. It is shorter and can collide more easily.
                sigHex = Integer.toHexString((image.toString() + size + mtime).hashCode());
            }
            String key = sigHex;
            String imgName = image.getName();
            int dot = imgName == null ? -1 : imgName.lastIndexOf('.');
            String imgExt = "";
            if (dot >= 0 && dot != imgName.length() - 1) {
                String ext = imgName.substring(dot).toLowerCase();
                // Keeps an extension of 1 to 5 lowercase letters or digits, such as ".jpg" or
                // ".nef", so the copy can be recognized by type.
                if (ext.matches("\\.[a-z0-9]{1,5}")) {
                    imgExt = ext;
                }
            }
            String cacheKey = key + imgExt;

            // One lock per key stops two threads from copying the same image at once. Locks are
            // never removed from the map.
            Object lock = netCacheLocks.computeIfAbsent(cacheKey, new LockFactory());
            synchronized (lock) {
                if (!netDir.isDirectory() && !netDir.mkdirs()) {
                    return null;
                }
                File cacheCandidate = new File(netDir, cacheKey);
                // A size match counts as complete. Touching the modification time marks the entry
                // recent so trimming keeps it.
                if (cacheCandidate.isFile() && cacheCandidate.length() == size) {
                    cacheCandidate.setLastModified(now);
                    cacheFile = cacheCandidate;
                } else {
                    // The copy is written to .part and renamed only after a full-length check, so
                    // no partial file is ever seen under the final name.
                    File part = new File(netDir, cacheKey + ".part");
                    ExtendedFile partFile = new ExtendedFile(image.appContext, part);
                    part.delete();
                    // A grouped image is copied as a plain file so its partner is not pulled in.
                    ExtendedFile source = (image instanceof GroupedImageFile) ? new ExtendedFile(image) : image;
                    if (ExtendedFile.copyFile(image.appContext, source, partFile, -1, null)
                            && part.length() == size && part.renameTo(cacheCandidate)) {
                        cacheCandidate.setLastModified(now);
                        trimCache(netDir, cacheCandidate, now);
                        cacheFile = cacheCandidate;
                    } else {
                        part.delete();
                    }
                }
            }
        }
        if (cacheFile == null) {
            return null;
        }
        ExtendedFile local = new ExtendedFile(appContext, cacheFile);
        local.sourceFile = image;
        return local;
    }

    /** Whether the given file lies in the app's network cache. */
    public static boolean isInNetCache(ExtendedFile file) {
        if (file.file == null) {
            return false;
        }
        File parent = file.file.getParentFile();
        return parent != null && "netcache".equals(parent.getName());
    }

    /**
     * Deletes .part files older than an hour, then deletes the oldest files once the running total
     * passes 1 GiB. The three newest files and keep always stay. Six files of 300 MB, newest
     * first: the running totals 900 MB to 1.2 GB and up mean the 4th, 5th and 6th files are
     * deleted.
     */
    public static void trimCache(File netDir, File keep, long now) {
        File[] all = netDir.listFiles();
        if (all == null) {
            return;
        }
        ArrayList finalFiles = new ArrayList();
        for (File f : all) {
            if (f.getName().endsWith(".part")) {
                if (now - f.lastModified() > PART_STALE_MS) {
                    f.delete();
                }
                continue;
            }
            finalFiles.add(f);
        }
        File[] files = (File[]) finalFiles.toArray(new File[0]);
        Arrays.sort(files, Comparator.comparingLong(new FileModifiedTimeFn()).reversed());
        long total = 0;
        for (int i = 0; i < files.length; i++) {
            total += files[i].length();
            // The total includes every kept file, so a single large recent file can push out all
            // older ones.
            if (i < NEVER_DELETE_FIRST || total <= MAX_BYTES || files[i].equals(keep)) {
                continue;
            }
            files[i].delete();
        }
    }

}
