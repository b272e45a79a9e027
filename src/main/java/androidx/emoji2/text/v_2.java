/*
 * Two uses share these fields. The metadata store reads labels from the library table first and
 * falls back to the XMP sidecar. Its writes go to every sidecar of the file, and each one is saved
 * and then copied into the catalogue. y builds the sidecar list, so for a raw+jpeg group every
 * write reaches both files, while reads use the original's sidecar.
 */
package androidx.emoji2.text;

import android.content.Context;
import android.database.Cursor;

import com.elrelia.component.exif.LibraryExif;
import com.elrelia.component.persistence.PhotoDatabase;

import java.util.ArrayList;
import java.util.List;

import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import app.filebrowser.GroupedImageFile;

/**
 * One class for several small holders, told apart by kind (R8 merged them). Kinds 6 and 7 (and
 * other (context, kind) uses) are the metadata store of a screen: rating, label and XMP of files,
 * read from the library catalogue where the file is in it, else from its XMP sidecar, and written
 * to both. Kind 12 is the listener of a network share discovery run by a GalleryFragment (b): it
 * carries the "refresh pending" flag (c) and the main-thread handler (d).
 */
public final class v_2 {
    public final int kind;
    /** The catalogue (metadata store) or the owner (kind 12). */
    public final Object b;
    /**
     * This is the refresh-pending flag for kind 12; the store constructor always leaves it null.
     */
    public final Object c;
    /** The context (metadata store), or the handler (kind 12). */
    public final Object d;

    public v_2(Object owner, int kind) {
        this.kind = kind;
        this.d = owner;
        // Only a Context owner gets a PhotoDatabase. store writes to the catalogue only when b
        // holds one, so any other owner leaves the store writing sidecars only.
        this.b = owner instanceof Context ? new PhotoDatabase((Context) owner) : null;
        this.c = null;
    }

    public v_2(Object owner, int kind, Object c, Object d) {
        this.kind = kind;
        this.b = owner;
        this.c = c;
        this.d = d;
    }

    /** The XMP sidecars of file: one, or one per member of a raw+jpeg group. */
    public static ArrayList<XmpSidecar> y(Context context, ExtendedFile file) {
        ArrayList<XmpSidecar> sidecars = new ArrayList<>();
        if (file instanceof GroupedImageFile) {
            GroupedImageFile group = (GroupedImageFile) file;
            // The original comes first, and r reads only the first entry.
            sidecars.add(new XmpSidecar(context, group.original, false));
            ExtendedFile sibling = group.siblingFile(group.original);
            if (sibling != null) {
                sidecars.add(new XmpSidecar(context, sibling, false));
            }
        } else {
            sidecars.add(new XmpSidecar(context, file, false));
        }
        return sidecars;
    }

    /** The catalogue's rating and label of file, or null when it is not in the library. */
    public LibraryExif p(ExtendedFile file) {
        if (PhotoDatabase.database == null || file == null) {
            return null;
        }
        Cursor cursor = PhotoDatabase.database.rawQuery("SELECT rating, label, camera FROM library WHERE path = ?",
                new String[]{file.getCanonicalPath()});
        try {
            // No row means the file is not catalogued. The finally block still closes the cursor
            // on this early return.
            if (!cursor.moveToFirst()) {
                return null;
            }
            LibraryExif exif = new LibraryExif();
            exif.rating = cursor.getInt(0);
            exif.label = cursor.getString(1);
            exif.camera = cursor.getString(2);
            return exif;
        } finally {
            cursor.close();
        }
    }

    /** The label of file ("" for none). */
    public String r(ExtendedFile file) {
        LibraryExif exif = p(file);
        // A catalogued label wins even if it is empty; only a missing row or a null label falls
        // back to the sidecar.
        if (exif != null && exif.label != null) {
            return exif.label;
        }
        String label = y((Context) d, file).get(0).getLabel();
        return label == null ? "" : label;
    }

    /** Writes the label of file to its sidecars and the catalogue. */
    public void I(ExtendedFile file, String label) {
        for (XmpSidecar sidecar : y((Context) d, file)) {
            sidecar.setStringValue("xmp:Label", 3, label);
            store(sidecar);
        }
    }

    /** Writes the rating (0 to 5) of file to its sidecars and the catalogue. */
    public void J(ExtendedFile file, int rating) {
        for (XmpSidecar sidecar : y((Context) d, file)) {
            // The rating is written as text, so 4 becomes "4".
            sidecar.setStringValue("xmp:Rating", 3, String.valueOf(rating));
            store(sidecar);
        }
    }

    /**
     * Sets the keywords (dc:subject) of file's sidecars and stores them; with removeAll the old
     * keywords are removed first, and a null list then only clears them.
     */
    public void H(ExtendedFile file, List keywords, boolean removeAll) {
        for (XmpSidecar sidecar : y((Context) d, file)) {
            sidecar.setSubjects(keywords, removeAll);
            store(sidecar);
        }
    }

    private void store(XmpSidecar sidecar) {
        // The sidecar is saved before the catalogue update, and the update is skipped when b is
        // not a PhotoDatabase.
        sidecar.save();
        if (b instanceof PhotoDatabase) {
            PhotoDatabase.updateMetadata(sidecar.sourceFile, sidecar);
        }
    }
}
