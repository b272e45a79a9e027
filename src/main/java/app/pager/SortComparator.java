/*
 * A Comparator whose behaviour depends on the kind given at construction; only kind 6 is
 * implemented. The type of the first argument picks the branch, and the second is cast to that
 * same type. Mixing types therefore throws ClassCastException, and arguments of any other type
 * compare as equal.
 */
package app.pager;

import android.mtp.MtpObjectInfo;

import app.filebrowser.ExtendedFile;

import java.util.Comparator;

/**
 * Orders import items. Kind 6: MTP objects or files by modification date ascending, then by name
 * ignoring case; both arguments must have the same type.
 */
public final class SortComparator implements Comparator<Object> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object e1, Object e2) {
        if (kind != 6) {
            // Any other kind fails on the first comparison, not at construction.
            throw new IllegalStateException("unknown sort kind " + kind);
        }
        if (e1 instanceof MtpObjectInfo) {
            MtpObjectInfo o1 = (MtpObjectInfo) e1;
            MtpObjectInfo o2 = (MtpObjectInfo) e2;
            if (o1.getDateModified() != o2.getDateModified())
                return o1.getDateModified() <= o2.getDateModified() ? -1 : 1;
            // Equal dates fall back to the name; "a.jpg" sorts before "B.jpg" because case is
            // ignored.
            return o1.getName().compareToIgnoreCase(o2.getName());
        } else if (e1 instanceof ExtendedFile) {
            ExtendedFile o1 = (ExtendedFile) e1;
            ExtendedFile o2 = (ExtendedFile) e2;
            if (o1.getLastModified() != o2.getLastModified())
                return o1.getLastModified() <= o2.getLastModified() ? -1 : 1;
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
        // Items of neither type always compare equal, so their relative order is left to the sort.
        return 0;
    }
}
