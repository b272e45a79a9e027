package com.elrelia.component.persistence;

import android.content.Context;

import com.elrelia.component.library.LibraryFilter;

import app.filebrowser.ExtendedFile;

import java.util.Objects;

/**
 * Identifies a library entry by key and filter; context and kind are carried along but take no
 * part in hashing.
 */
public final class LibraryKey {

    public final Context context;

    public final int kind;

    public String cachedName;

    public final String key;

    public final LibraryFilter filter;

    public LibraryKey(Context context, int kind, String key, String cachedName, LibraryFilter filter) {
        this.context = context;
        this.kind = kind;
        this.cachedName = cachedName;
        this.key = key;
        this.filter = filter;
    }

    /** Returns the cached name, else the short path of the file behind the key, else the key itself. */
    public final String resolveName() {
        String name = cachedName;
        if (name != null) {
            return name;
        }
        String shortPath = new ExtendedFile(context, key).getShortPath();
        if (shortPath != null) {
            return shortPath;
        }
        return key;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Comparing against a file resolves the key as a path first, so a key can equal the file
        // it names even though the types differ.
        if (other instanceof ExtendedFile) {
            return ExtendedFile.fromPath(context, key).equals(other);
        }
        // Another key is equal when its key and filter match, in step with the hash; any other
        // object falls back to identity.
        if (other instanceof LibraryKey) {
            LibraryKey that = (LibraryKey) other;
            return Objects.equals(key, that.key) && Objects.equals(filter, that.filter);
        }
        return super.equals(other);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(filter, key);
    }

}
