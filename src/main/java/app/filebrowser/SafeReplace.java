package app.filebrowser;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Tolerates SMB's "lying" operation outcomes. Some SMB implementations report failure even when
 * an operation executed OK server-side (phantom failures). So, after a failed rename, the client
 * re-checks the real remote state. If it finds out that the intended effect happened (the source
 * is gone while the destination exists with the expected size) then it is taken as success.
 * Everything else goes unchanged: other errors still fail.
 */
public abstract class SafeReplace {

    /**
     * True if `target` holds the intended result: `source` is gone while `target` exists with
     * exactly `expectedSize` bytes (any size if `expectedSize` is unknown).
     */
    public static boolean isReplaced(ImageMetadata source, ImageMetadata target, long expectedSize) {
        // A missing source together with a target of the expected size is the only outcome
        // accepted as a successful rename.
        try {
            return !source.exists() && target.exists()
                && (expectedSize < 0 || target.length() == expectedSize);
        } catch (IOException | RuntimeException e) { /* a broken connection or a bad name must not mask the outcome */
            return false;
        }
    }

    /**
     * Makes a random dotfile name for a temporary or backup file next to the target.
     */
    public static String tempName(String ext) {
        // 16 random bytes give 32 lowercase hex digits, e.g. ".~pm-" + 32 digits + ".tmp", the
        // form tempNamePattern matches.
        byte[] bits = new byte[16];
        random.nextBytes(bits);
        StringBuilder name = new StringBuilder(".~pm-");
        for (byte b: bits) {
            name.append(Character.forDigit((b >> 4) & 0xf, 16));
            name.append(Character.forDigit(b & 0xf, 16));
        }
        return name.append(ext).toString();
    }

    /**
     * `renameTo` that survives phantom failures: `target` must not exist prior, as usual.
     */
    public static void moveTo(ImageMetadata source, ImageMetadata target, long expectedSize)
        throws IOException
    {
        if (target.exists()) { /* never overwrite an existing target */
            throw new IOException(target.getName().concat(" exists already and is not replaced"));
        }
        try {
            source.renameTo(target, false);
        } catch (IOException e) {
            if (isReplaced(source, target, expectedSize)) {
            } else {
                throw e;
            }
        }
    }

    /**
     * Best-effort restoration of an original target after a failed swap.
     * If the restoration fails, too - then original file is not lost, it sits in the caller-chosen
     * backup name instead. Suppress the swap failure to avoid discarding information.
     */
    public static void restoreBackup(ImageMetadata backup, ImageMetadata target, IOException error) {
        try {
            backup.renameTo(target, false);
        } catch (IOException e) {
            IOException wrapped = new IOException("could not restore " + target.getName()
                + "; the original is kept as " +backup.getName(), e);
            wrapped.addSuppressed(error);
            // The restore failure is thrown with the swap failure as suppressed, so both causes
            // and the backup name reach the caller.
            throw sneakyThrow(wrapped);
        }
    }

    /**
     * Swap of a file into `target`. If `target` is missing, perform a non-overwriting rename.
     * If not, then try an overwriting rename; should that fail, park the old target under a
     * unique backup first, move the source to target, and delete the backup only once the
     * replacement is confirmed.
     */
    public static void replaceFile(ImageMetadata source, ImageMetadata target, long expectedSize) {
        try {
            if (!target.exists()) { /* no file to overwrite */
                try {
                    source.renameTo(target, false);
                } catch (IOException e) {
                    if (isReplaced(source, target, expectedSize)) {
                    } else {
                        throw e;
                    }
                }
                return;
            }
            try {
                source.renameTo(target, true);
                return;
            } catch (IOException e) {
                if (isReplaced(source, target, expectedSize)) {
                    return; /* the destination was replaced, phantom failure */
                }
                // A source that is gone while the target is not replaced cannot be retried, so the
                // rename error is kept.
                if (source.exists()) { /* the source still can be moved as a fallback */
                } else {
                    throw e;
                }
            }
            ImageMetadata backup = target.resolveSibling(tempName(".bak"));
            try {
                target.renameTo(backup, false); /* set the old target aside */
            } catch (IOException e) {
                // A rename error still counts as success when target is gone and backup exists.
                if (target.exists() || !backup.exists()) { /* the old target was not moved aside */
                    throw e;
                }
            }
            try {
                source.renameTo(target, false);
            } catch (IOException e) {
                if (isReplaced(source, target, expectedSize)) {
                } else {
                    restoreBackup(backup, target, e);
                    throw e;
                }
            }
            // A move that reported success is checked again before the backup is deleted.
            if (target.exists() && (expectedSize < 0 || target.length() == expectedSize)) {
            } else {
                IOException e = new IOException("the replacement of " + target.getName() + " could not be verified");
                restoreBackup(backup, target, e);
                throw e;
            }
            try { backup.delete(); } catch (IOException | RuntimeException e) {} /* the backup is no longer needed */
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Drops temporary upload files from a listing and deletes those that are older than a day.
     */
    public static ArrayList<ImageMetadata> removeStaleTemps(ArrayList<ImageMetadata> list, long nowMillis) {
        if (list == null) {
            return null;
        }
        ArrayList<ImageMetadata> kept = new ArrayList<ImageMetadata>(list.size());
        for (ImageMetadata entry : list) {
            String name = entry.getName();
            if (!tempNamePattern.matcher(name).matches()) {
                kept.add(entry);
                continue;
            }
            try {
                long modified = entry.lastModified();
                // Files with no usable time, or at most 86400000 ms (one day) old, are hidden but
                // kept, as they may belong to an upload in progress.
                if (modified <= 0 || (nowMillis - modified) <= 86400000L) {
                    continue;
                }
                // Failed deletes are ignored; every temporary file is dropped from the returned
                // list either way.
                entry.delete();
            } catch (IOException | RuntimeException e) {
            }
        }
        return kept;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final SecureRandom random = new SecureRandom();
    // Names made by tempName(".tmp").
    public static final java.util.regex.Pattern tempNamePattern
        = java.util.regex.Pattern.compile("^\\.~pm-[0-9a-f]{32}\\.tmp$");
}
