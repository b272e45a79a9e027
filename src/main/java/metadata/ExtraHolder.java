/*
 * Builds one catalogue row per image file and upserts it by canonical path. addFile gathers file
 * facts, EXIF values and, optionally, compressed previews into ContentValues. It then updates the
 * matching row, or inserts one when none matched, and afterwards passes the EXIF's XMP sidecar to
 * PhotoDatabase.updateMetadata. The update mode decides whether existing previews are rebuilt.
 * refresh starts a library refresh using the generatePreviews preference.
 */
package metadata;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.exif.Exif;
import com.elrelia.component.exif.ExifFactory;
import com.elrelia.component.persistence.PhotoDatabase;

import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import decoder.ImageDecoder;

/**
 * Writes images into the library catalogue (the library table of PhotoDatabase): EXIF columns,
 * rating, label, title and keywords from the sidecar and, when asked, the small and large
 * previews. source tells where the image came from (1 library scan, 3 decoder, 5 develop,
 * 9 stacking, ...) and is stored with the row.
 */
public final class ExtraHolder {
    // pixel counts of the stored previews
    public static final int SMALL_PREVIEW_PIXELS = 150000;
    public static final int LARGE_PREVIEW_PIXELS = 1500000;
    // update modes: metadata, keeping stored previews; everything, previews made again
    public static final int UPDATE_EXIF_ONLY = 1;
    public static final int UPDATE_ALL = 2;

    public final Context context;
    public final int source;
    /** The progress dialog (a Cancelable) a worker reports to; DeferredUiRunnable kind 7 updates it. */
    public Object callback;

    public ExtraHolder(Context context, int source) {
        this.context = context;
        this.source = source;
        // The new instance is discarded; every method here works through the static
        // PhotoDatabase.database.
        new PhotoDatabase(context);
    }

    private static boolean hasPreview(String path) {
        // True only when a row for this exact path already has a small preview; an empty result
        // counts as false.
        android.database.Cursor cursor = PhotoDatabase.database.rawQuery("SELECT COUNT(*) FROM library WHERE path = ? AND previewSmall IS NOT NULL", new String[]{path});
        boolean found = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return found;
    }

    /** Number of catalogued files in the folder and below it. */
    public int getFileCount(ExtendedFile folder) {
        return PhotoDatabase.countFiles(folder);
    }

    /**
     * Adds the file to the library or updates its row. exif is read from the file when null.
     * With generatePreviews the previews are stored from preview (decoded from the file when
     * null); in mode UPDATE_EXIF_ONLY only for a row that has none yet.
     */
    public void addFile(ExtendedFile file, Exif exif, BitmapData preview, boolean generatePreviews, int mode) {
        // Missing files and directories are ignored, and the catalogue is left untouched.
        if (file == null || !file.exists() || file.isDirectory()) {
            return;
        }
        if (exif == null) {
            exif = ExifFactory.readFromFile(context, file, true);
        }
        // The canonical path is the row key, so the same file reached through different paths maps
        // to one row.
        String path = file.getCanonicalPath();
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("name", file.getName());
        values.put("source", source);
        ExtendedFile parent = file.getParentFile();
        // A file without a parent gets an empty folder value instead of null.
        values.put("folder", parent != null ? parent.getCanonicalPath() : "");
        values.put("filetype", file.getExtension().toLowerCase());
        values.put("size", file.getLength());
        // The last-modified time is the fallback, and an EXIF date above 0 replaces it. A null
        // exif leaves all EXIF columns out, so an existing row keeps its old values for them.
        long date = file.getLastModified();
        if (exif != null) {
            if (exif.getDateLong() > 0) {
                date = exif.getDateLong();
            }
            values.put("make", exif.getMakeClean());
            values.put("model", exif.getModelOnly());
            values.put("camera", exif.getCameraFullName());
            values.put("lensModel", exif.getLensModel());
            if (exif.getGPSPosition() != null) {
                // Coordinates are stored as text, and only when a GPS position exists.
                values.put("longitude", "" + exif.getLongitudeDouble());
                values.put("latitude", "" + exif.getLatitudeDouble());
            }
            values.put("aperture", exif.getAperture());
            values.put("exposure", exif.getExposureClean());
            values.put("exposureTime", exif.exposureTime);
            values.put("exposureTimeOrder", exif.getExposureTimeAsDouble());
            values.put("iso", exif.getISO());
            values.put("focal", exif.getFocalValue());
            values.put("focal35", exif.getFocal35Value());
            values.put("width", exif.getWidth());
            values.put("height", exif.getHeight());
            values.put("orientation", exif.getOrientation());
        }
        // dates are stored in seconds, as read back with date(date,'unixepoch')
        values.put("date", date / 1000);
        // Previews are built when asked for, except in UPDATE_EXIF_ONLY mode for a row that
        // already has a small preview; that row keeps its stored previews because those columns
        // are absent from values. UPDATE_ALL always rebuilds them.
        if (generatePreviews && (mode != UPDATE_EXIF_ONLY || !hasPreview(path))) {
            if (preview == null) {
                // The decode targets the large size, and both stored sizes are compressed from
                // this one bitmap; a failed decode leaves the preview columns out.
                preview = ImageDecoder.decode(file, ImageDecoder.createDefaultThumbInfo(context, LARGE_PREVIEW_PIXELS));
            }
            if (preview != null && preview.getBitmap() != null) {
                values.put("previewLarge", PhotoDatabase.compressPreview(preview, LARGE_PREVIEW_PIXELS, 80));
                values.put("previewSmall", PhotoDatabase.compressPreview(preview, SMALL_PREVIEW_PIXELS, 80));
            }
        }
        SQLiteDatabase database = PhotoDatabase.database;
        // An existing row keeps what is not given here (previews, type).
        if (database.update("library", values, "path = ?", new String[]{path}) == 0) {
            // Insert runs only when no row matched the path, so this method keeps at most one row
            // per path.
            database.insert("library", null, values);
        }
        // Sidecar metadata is written after the row, and is skipped when there is no EXIF or it
        // carries no XMP.
        XmpSidecar sidecar = exif != null ? exif.getXmp() : null;
        if (sidecar != null) {
            PhotoDatabase.updateMetadata(file, sidecar);
        }
    }

    /**
     * Starts a refresh of library folders: the refresher scans them, with previews generated
     * when the "generatePreviews" setting is on.
     */
    public static void refresh(Context context, com.elrelia.component.activity.LibraryRefresher refresher) {
        // The setting defaults to off, so previews are generated only when it has been turned on.
        boolean previews = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("generatePreviews", false);
        refresher.refresh(previews);
    }
}
