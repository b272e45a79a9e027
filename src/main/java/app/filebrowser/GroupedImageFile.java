/*
 * Treats two files sharing a base name, such as a RAW image and its JPEG, as one item. The wrapper
 * is built on one file and keeps the other as original. Moves and deletes are applied to both, and
 * the partner's destination takes the target's base name with the partner's own extension.
 */
package app.filebrowser;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class GroupedImageFile extends ExtendedFile {
    public final ExtendedFile original;

    public GroupedImageFile(ExtendedFile original, ExtendedFile other) {
        super(other);
        this.original = original;
    }

    /** Pairs a media file with another file of the same base name from groupMap.
     * Returns null if there is no such file. */
    public static GroupedImageFile findGroupPartner(final ExtendedFile file, HashMap groupMap)
    {
        if (file.isImageFile()) {
            // Files whose base name has no entry in groupMap, or whose list holds only the file
            // itself, yield null.
            List sameNameFiles = (List) groupMap.get(file.getBaseName());
            if (sameNameFiles != null) {
                Iterator it = sameNameFiles.iterator();
                while (it.hasNext()) {
                    ExtendedFile currentFile = (ExtendedFile)it.next();
                    // The first other file in the list becomes the partner; any further matches
                    // are ignored.
                    if (!currentFile.equals(file)) {
                        return new GroupedImageFile(currentFile, file);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean moveTo(final ExtendedFile destFile) {
        return moveToWithOptions(destFile, null, null, false, false);
    }

    @Override
    public boolean moveToWithOptions(final ExtendedFile destFile, StorageUtils storage,
                                      Context context, boolean moveSiblings, boolean overwrite)
    {
        boolean success = super.moveToWithOptions(destFile, storage, context, moveSiblings, overwrite);
        Log.d("file", "rename ImageFile grouped");
        ExtendedFile otherDestFile = siblingFile(destFile);

        // Non-short-circuit &, so the partner is moved even if the first move failed; the result
        // is true only if both moves succeeded.
        return success & this.original.moveToWithOptions(otherDestFile, storage, context, moveSiblings, overwrite);
    }

    public ExtendedFile siblingFile(ExtendedFile baseFile) {
        // Example: base name IMG_1 and an original with extension jpg give IMG_1.jpg in the
        // destination's folder.
        String otherName = baseFile.getBaseName() + "." + this.original.getExtension();
        ExtendedFile parent = baseFile.getParentFile();
        return new ExtendedFile(parent, otherName);
    }

    @Override
    public boolean delete() {
        boolean success = super.delete();
        // The partner is deleted only after this file was deleted, so a failure leaves both or
        // only the partner in place.
        if (success) {
            success = this.original.delete();
        }
        return success;
    }
}
