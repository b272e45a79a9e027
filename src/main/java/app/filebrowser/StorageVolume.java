package app.filebrowser;

import android.content.Context;

import com.tssystems.photomate3.R;

/**
 * Internal model class to hold all the relevant information on known storage devices.
 * <p>
 * Internal, external, SD, other physical mediums.
 */
public final class StorageVolume {
    // Type enumeration
    public static final int UNKNOWN = 0;
    public static final int INTERNAL = 1;
    public static final int MICRO_SD = 2;
    public static final int SD = 3;
    public static final int USB = 4;
    public static final int NETWORK = 5;
    public static final int FILESYSTEM = 6;
    public static final int COMP = 8;

    // Class properties starts here
    public final String path;
    public final int type;

    public String label;

    // Constructors
    public StorageVolume(String path) {
        // -1 means no explicit type, so detectType falls back to guessing from the path.
        this.type = -1;
        this.path = path;
    }

    public StorageVolume(String path, String label) {
        this(path);
        this.label = label;
    }

    // Public getters
    public String displayName(Context context) {
        // Shows the label alone for COMP volumes, the label followed by the type in parentheses
        // for others, or only the type when there is no label.
        return label == null ? typeLabel(context) :
                (type == COMP ? label : label + " (" + typeLabel(context) + ")");
    }

    /**
     * Network, root filesystem and internal volumes get a localized name. For any other type the
     * raw path is shown, or "unknown" when the path is null.
     */
    public String typeLabel(Context context) {
        return (detectType() == NETWORK) ? context.getString(R.string.storageNetwork) // Check network
                : (detectType() == FILESYSTEM) ? context.getString(R.string.storageFs) // Check root filesystem
                : (detectType() == INTERNAL) ? context.getString(R.string.storageInternal) // Check internal storage
                : (path == null) ? context.getString(R.string.unknown) // No path known
                : path;
    }

    // Type detection helper
    public int detectType() {
        // Only positive explicit types are returned as they are. Path matching needs a non-null
        // path, or it throws.
        if (type > UNKNOWN) return type; // Return explicit type if set

        if (path.equals("network")) return NETWORK;
        if (path.equals("/")) return FILESYSTEM;

        final String lowercasePath = path.toLowerCase();

        if (lowercasePath.contains("/emulated")) return INTERNAL;
        // The order matters: "/storage/sdcard" must match MICRO_SD before the broader "/sd" check
        // catches it.
        if (lowercasePath.contains("microsd") || lowercasePath.contains("/storage/sdcard")) return MICRO_SD;
        if (lowercasePath.contains("/sd")) return SD;
        if (lowercasePath.contains("usbdisk")) return USB;

        return UNKNOWN;
    }

    // Public equals for comparing storage volumes
    @Override
    public boolean equals(Object obj) {
        // Equality compares only the path, and the path must be non-null. hashCode is not
        // overridden, so two equal volumes can land in different hash buckets.
        if (obj instanceof StorageVolume) {
            StorageVolume other = (StorageVolume) obj;
            return path.equals(other.path);
        }
        return false;
    }

    // Additional constructor for explicitly setting type
    public StorageVolume(String path, int type, String label) {
        this.path = path;
        this.label = label;
        this.type = type; // Final field assignment
    }


}
