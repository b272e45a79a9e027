/*
 * Keeps a photo library in one SQLite database: per-file metadata rows with previews and
 * serialized decoder info, keywords, library folders, favorite places, network shares, XMP
 * presets, and export and watermark preferences stored as JSON text. The static `database` handle
 * is shared by every instance and by the static methods. It is set by the constructor, which also
 * runs createTables, so an instance must be created before any static method is used. Several
 * readers first call throwIfExifMissing and ignore or pass on its exception. Large blobs are read
 * back in chunks through readBlob. Network passwords go through PasswordCipher on save, and
 * getNetworks decrypts them.
 */
package com.elrelia.component.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.google.android.gms.internal.consent_sdk.n_2;
import com.elrelia.component.activity.BaseActivity;
import com.elrelia.component.activity.Preferences;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.decoder.v2.DecoderInfo;
import com.elrelia.component.exif.Exif;
import com.elrelia.component.library.LibraryFilter;
import com.elrelia.dcraw.DCRawInfo;
import com.tssystems.photomate3.R;

import com.google.common.io.BaseEncoding;

import com.elrelia.component.Threading.ThreadExecutor;

import app.crop.XmpTemplate;
import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import app.filebrowser.StorageUtils;
import app.gallery.NetworkEntry;
import metadata.ExtraHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Thin data access layer; apart from `database`, each static method uses only its arguments, and
 * the instance methods add the stored context for building files, keys and preference objects.
 */
public final class PhotoDatabase {
    /**
     * Shared by all instances; the constructor replaces it only when it is null or has been
     * closed, so later instances reuse the open handle.
     */
    public static SQLiteDatabase database;
    public static final ThreadExecutor sizeLimit = new ThreadExecutor(4, 3);
    /**
     * Used by the instance methods to build ExtendedFile and LibraryKey objects, to read resources
     * and to find the external cache directory.
     */
    public final Context context;
    /**
     * Default shared preferences of the context; createTables reads the raw preview retention
     * period, "developCacheDuration", from here.
     */
    public final SharedPreferences preferences;

    /**
     * Opening the database and running createTables happen together, so schema upgrades, pruning
     * and preset seeding run once per opening of the handle, not once per instance.
     */
    public PhotoDatabase(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SQLiteDatabase sqLiteDatabase = database;
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
            // Mode 0 is Context.MODE_PRIVATE, and the null cursor factory selects the default
            // cursors.
            database = context.openOrCreateDatabase("PhotoMate", 0, null);
            createTables();
            return;
        }
    }

    /**
     * Passing z as true leaves out the built-in presets (isDefault=1). Rows sort by isDefault and
     * then by upper-cased name, so user presets come before built-in ones, each group in
     * case-insensitive order. Returns null, not an empty array, when no row matches.
     */
    public static PreferenceRef[] getXmpPresets(boolean z) {
        PreferenceRef[] presets = null;
        // The single column string "id,name,isDefault" is joined into the SELECT as is, giving
        // indexes 0, 1 and 2. The empty selection, group and having strings add no clause.
        Cursor query = database.query("xmp", new String[]{"id,name,isDefault"}, z ? "isDefault=0" : "", null, "", "", "isDefault,UPPER(name)");
        if (query.moveToFirst()) {
            int count = query.getCount();
            presets = new PreferenceRef[count];
            for (int i = 0; i < count; i++) {
                PreferenceRef preset = new PreferenceRef();
                preset.name = query.getString(1);
                preset.index = query.getInt(0);
                // selected marks a built-in preset, the rows that createTables inserts with
                // isDefault set to 1.
                preset.selected = query.getInt(2) == 1;
                presets[i] = preset;
                query.moveToNext();
            }
        }
        query.close();
        return presets;
    }

    /**
     * The result depends only on whether libraryRaw has a row for the canonical path. The row
     * counts even when its previewRaw value is null.
     */
    public static boolean hasRawPreview(ExtendedFile extendedFile) {
        if (extendedFile.exists()) {
            try {
                // The FileNotFoundException for a missing or outdated library row is caught and
                // dropped, so the query below runs either way.
                throwIfExifMissing(extendedFile);
            } catch (FileNotFoundException unused) {
            }
        }
        Cursor rawQuery = database.rawQuery("SELECT previewRaw FROM libraryRaw WHERE path = ?", new String[]{extendedFile.getCanonicalPath()});
        boolean z = rawQuery.getCount() > 0;
        rawQuery.close();
        return z;
    }

    /**
     * Stores the decoder info as Java-serialized bytes on the existing library row. A path without
     * a row updates nothing, and a failed serialization stores null.
     */
    public static void updateDcrawInfo(ExtendedFile extendedFile, DCRawInfo dCRawInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("dcrawInfo", serialize(dCRawInfo));
        database.update("library", contentValues, "path = ?", new String[]{extendedFile.getCanonicalPath()});
    }

    /**
     * Adds one libraryKeywords row per XMP subject without removing older ones; updateMetadata
     * clears them first. A null subject list adds nothing.
     */
    public static void insertKeywords(ExtendedFile extendedFile, XmpSidecar xmpSidecar) {
        if (xmpSidecar.getSubjects() != null) {
            ArrayList<String> keywords = xmpSidecar.getSubjects();
            int size = keywords.size();
            for (int i = 0; i < size; i++) {
                String str = keywords.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("path", extendedFile.getCanonicalPath());
                contentValues.put("keyword", str);
                // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE. With the (path,
                // keyword) primary key, a keyword listed twice ends up as one row.
                database.insertWithOnConflict("libraryKeywords", null, contentValues, 5);
            }
        }
    }

    /**
     * Replaces the raw preview for the path, keyed by canonical path, and stamps it with the
     * current time. createTables uses that time to drop previews past the retention period.
     */
    public static void insertRawPreview(ExtendedFile extendedFile, BitmapData bitmapData) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("path", extendedFile.getCanonicalPath());
        contentValues.put("timestamp", Long.valueOf(System.currentTimeMillis()));
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.WEBP;

        // Size argument 0 and WEBP quality 99 are passed to compressPreview.
        contentValues.put("previewRaw", compressPreview(bitmapData, 0, 99));
        database.insertWithOnConflict("libraryRaw", null, contentValues, 5);
    }

    /**
     * Passing i as -1 leaves id out so AUTOINCREMENT assigns a new one. Any other i replaces the
     * preset with that id. i2 is written to isDefault, where 1 marks the built-in templates that
     * createTables deletes and inserts again.
     */
    public static void insertXmpPreset(int i, int i2, String str, String str2) {
        ContentValues contentValues = new ContentValues();
        if (i != -1) {
            contentValues.put("id", Integer.valueOf(i));
        }
        contentValues.put("name", str);
        contentValues.put("data", str2);
        contentValues.put("isDefault", Integer.valueOf(i2));
        database.insertWithOnConflict("xmp", null, contentValues, 5);
    }

    /**
     * Makes the file's keywords and library columns match the sidecar. Old keywords are deleted
     * before insertKeywords, so removed subjects disappear instead of piling up. Rating, label,
     * title and description then go to the existing library row; a path without a row gets
     * keywords but no column update.
     */
    public static void updateMetadata(ExtendedFile extendedFile, XmpSidecar xmpSidecar) {
        database.delete("libraryKeywords", "path = ?", new String[]{extendedFile.getCanonicalPath()});
        ContentValues contentValues = new ContentValues();
        contentValues.put("rating", Integer.valueOf(xmpSidecar.getRating()));
        contentValues.put("label", xmpSidecar.getLabel());
        // getDublinCoreDefault is called with "title" and "description", and the results go into
        // the iptcTitle and iptcDescription columns.
        contentValues.put("iptcTitle", xmpSidecar.getDublinCoreDefault("title"));
        contentValues.put("iptcDescription", xmpSidecar.getDublinCoreDefault("description"));
        insertKeywords(extendedFile, xmpSidecar);
        database.update("library", contentValues, "path = ?", new String[]{extendedFile.getCanonicalPath()});
    }

    /**
     * With z true, a folder that already has a favoritePlacesV2 row is left alone and nothing is
     * written. With z false the row is inserted or, for a known id, replaced.
     */
    public static void insertFavoritePlace(LibraryKey libraryKey, boolean z) {
        boolean z2 = false;
        if (z) {
            Cursor rawQuery = database.rawQuery("SELECT COUNT(id) FROM favoritePlacesV2 WHERE folder = ?", new String[]{libraryKey.key});
            if (rawQuery.moveToFirst() && rawQuery.getInt(0) != 0) {
                z2 = true;
            }
            rawQuery.close();
            if (z2) {
                return;
            }
        }
        ContentValues contentValues = new ContentValues();
        int i = libraryKey.kind;
        // libraryKey.kind is written as the row id; -1 leaves id out so a new one is assigned.
        if (i != -1) {
            contentValues.put("id", Integer.valueOf(i));
        }
        String str = libraryKey.key;

        contentValues.put("folder", str);
        String str2 = libraryKey.cachedName;
        // Without a cached name the caption stays null, and getFavoritePlaces then sorts the row
        // by folder among the null captions.
        if (str2 != null) {
            contentValues.put("caption", str2);
        }
        LibraryFilter libraryFilter = libraryKey.filter;
        if (libraryFilter != null) {
            // The filter is Java-serialized, and getFavoritePlaces reads it back with
            // ObjectInputStream.
            contentValues.put("libraryFilter", serialize(libraryFilter));
        }
        database.insertWithOnConflict("favoritePlacesV2", null, contentValues, 5);
    }

    /**
     * text is the primary key, so saving a known keyword replaces its row with a fresh insertOn.
     * That moves it to the front of getRecentKeywords.
     */
    public static void insertSearchKeyword(String str) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("text", str);
        contentValues.put("insertOn", Long.valueOf(System.currentTimeMillis()));
        database.insertWithOnConflict("keywords", null, contentValues, 5);
    }

    /** The stored keywords in text order; null when there are none. */
    public static String[] getKeywords() {
        return readKeywords("SELECT text FROM keywords ORDER BY text");
    }

    /** At most the 200 most recently stored keywords, newest first; null when there are none. */
    public static String[] getRecentKeywords() {
        return readKeywords("SELECT text FROM keywords ORDER BY insertOn DESC LIMIT 200");
    }

    /**
     * Returns null when the query has no rows and otherwise an array sized from the cursor count.
     * The finally block closes the cursor on both paths and when getString throws.
     */
    private static String[] readKeywords(String query) {
        Cursor cursor = database.rawQuery(query, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String[] keywords = new String[cursor.getCount()];
            int i = 0;
            do {
                // Column 0 is the only selected column, text, in both callers' queries.
                keywords[i++] = cursor.getString(0);
            } while (cursor.moveToNext());
            return keywords;
        } finally {
            cursor.close();
        }
    }

    // fails silently when the column already exists
    public static void addColumn(String str) {
        // str is a whole column definition such as "focal NUMERIC". createTables calls this for
        // columns that tables created earlier may lack.
        try {
            // Builds for example "ALTER TABLE library ADD focal NUMERIC"; SQLite has no IF NOT
            // EXISTS for ADD, so the duplicate-column error is what the catch absorbs.
            database.execSQL("ALTER TABLE library ADD ".concat(str));
        } catch (Throwable unused) {
        }
    }

    /**
     * The flags column is left null; only the path is stored.
     */
    public static void insertFolder(ExtendedFile extendedFile) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("path", extendedFile.getCanonicalPath());
        // The LIKE pattern removes every stored folder below this one, so a newly added parent
        // replaces its subfolders; a sibling sharing the prefix, such as "/a/b2" for "/a/b", stays.
        // The insert replaces this folder itself.
        database.delete("libraryFolders", "path LIKE ?", new String[]{extendedFile.getCanonicalPath() + "/%"});
        database.insertWithOnConflict("libraryFolders", null, contentValues, 5);
    }

    /**
     * Files that are not local are skipped. The ContentResolver insert and the media scan each
     * have their own catch, so a failed insert, for example for a duplicate _data, still lets the
     * scan run.
     */
    public static void addToMediaStore(BaseActivity baseActivity, ExtendedFile extendedFile, Exif exif) {
        if (extendedFile.isLocal()) {
            String path = extendedFile.getPath();
            try {
                long currentTimeMillis = System.currentTimeMillis();
                File file = extendedFile.file;
                // A missing File or an unknown time (0) falls back to now, so date_modified is
                // never written as 0.
                long lastModified = file != null ? file.lastModified() : 0;
                if (lastModified <= 0) {
                    lastModified = currentTimeMillis;
                }
                ContentValues contentValues = new ContentValues();
                if (exif != null) {
                    // datetaken is written as given by exif.getDateLong and is not divided by
                    // 1000, unlike the two date columns below.
                    contentValues.put("datetaken", Long.valueOf(exif.getDateLong()));
                }

                contentValues.put("mime_type", extendedFile.getMimeType());
                contentValues.put("_data", path);
                contentValues.put("_display_name", extendedFile.getName());
                contentValues.put("_size", Long.valueOf(extendedFile.getLength()));
                // These two MediaStore columns hold seconds, so milliseconds are divided by 1000;
                // for example 5,000,999 ms becomes 5,000 s.
                contentValues.put("date_added", Long.valueOf(currentTimeMillis / 1000));
                contentValues.put("date_modified", Long.valueOf(lastModified / 1000));
                baseActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } catch (Throwable unused) {
            }
            try {
                MediaScannerConnection.scanFile(baseActivity, new String[]{path}, null, null);
            } catch (Throwable unused2) {
            }
        }
    }

    /**
     * Only a non-null file that no longer exists is removed. Its rows in library, libraryKeywords
     * and libraryRaw are deleted inside one transaction, so either all three are removed or none.
     */
    public static void removeIfDeleted(ExtendedFile extendedFile) {
        if (extendedFile != null) {
            Log.d("db", "check file " + extendedFile.getName());
            if (!extendedFile.exists()) {
                Log.d("db", "deleted file " + extendedFile.getName());
                database.beginTransaction();
                database.delete("library", "path = ?", new String[]{extendedFile.getCanonicalPath()});
                database.delete("libraryKeywords", "path = ?", new String[]{extendedFile.getCanonicalPath()});
                database.delete("libraryRaw", "path = ?", new String[]{extendedFile.getCanonicalPath()});
                // Marking success before endTransaction is what commits the deletes;
                // endTransaction without it would roll them back.
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        }
    }

    /**
     * Two paths: an update that leaves the stored password untouched, or a full replace that
     * encrypts the given password. Both drop the cached network list held by
     * StorageUtils.cacheStore, if there is one.
     */
    public static void saveNetwork(NetworkEntry networkEntry) {
        boolean z;
        ContentValues contentValues = new ContentValues();
        int i = networkEntry.id;
        String str = networkEntry.password;
        if (i != -1) {
            contentValues.put("id", Integer.valueOf(i));
        }
        contentValues.put("path", networkEntry.path);
        contentValues.put("user", networkEntry.user);
        if (networkEntry.temporary) {
            z = true;
        } else {
            z = false;
        }
        // temporary is copied into an integer flag, 1 for true and 0 for false, which getNetworks
        // reads back.
        contentValues.put("temporary", Integer.valueOf(z ? 1 : 0));
        contentValues.put("name", networkEntry.displayName);
        String str2 = "";
        // Keeping the password needs all three: the keepPassword flag, an existing id, and an
        // empty password from the caller. A new entry (id -1) or a typed password takes the
        // encrypting branch.
        if (networkEntry.keepPassword && i != -1 && (str == null || str.length() == 0)) {
            // keep the stored password, only update the other columns
            database.update("network", contentValues, "id = ?", new String[]{str2 + i});
            CacheStore cacheStore = StorageUtils.cacheStore;
            if (cacheStore != null) {
                cacheStore.networks = null;
            }
        } else {
            try {
                // Encryption failure is logged with the exception's class name only and stores an
                // empty password, so the entry is saved without one rather than not at all.
                str2 = PasswordCipher.getInstance().encrypt(str);
            } catch (Throwable th) {
                Log.w("Database", "password could not be encrypted, not stored: ".concat(th.getClass().getSimpleName()));
                str2 = "";
            }
            contentValues.put("password", str2);
            // Replace on the id primary key rewrites the whole row, password included; with id -1
            // a new row is created.
            database.insertWithOnConflict("network", null, contentValues, 5);
            CacheStore cacheStore2 = StorageUtils.cacheStore;
            if (cacheStore2 != null) {
                cacheStore2.networks = null;
            }
        }
    }

    // reads the blob column in chunks of 1000000 bytes
    public static byte[] readBlob(String str, String str2, String str3, String[] strArr) {
        Cursor rawQuery = database.rawQuery("SELECT length(" + str2 + ") FROM " + str + " WHERE " + str3, strArr);
        if (!rawQuery.moveToFirst()) {
            rawQuery.close();
            return null;
        }
        // Total length in bytes, read in a separate query before any data is fetched.
        int i = rawQuery.getInt(0);
        rawQuery.close();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // SQLite substr counts from 1, so the first chunk starts at 1. For a 2,500,000 byte blob
        // the starts are 1, 1,000,001 and 2,000,001, and i goes 2,500,000, 1,500,000, 500,000,
        // -500,000, ending the loop after the third, 500,000 byte chunk.
        int i2 = 1;
        while (i > 0) {
            // Reading slices keeps each fetched value small enough for the cursor window instead
            // of loading the whole blob into one row.
            Cursor rawQuery2 = database.rawQuery("SELECT substr(" + str2 + "," + i2 + ",1000000) FROM " + str + " WHERE " + str3, strArr);
            rawQuery2.moveToFirst();
            try {
                byteArrayOutputStream.write(rawQuery2.getBlob(0));
            } catch (IOException e) {
                e.printStackTrace();
            }
            rawQuery2.close();
            i2 += 1000000;
            i -= 1000000;
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Returns the bytes of ObjectOutputStream.writeObject, or null when anything in the object
     * graph fails to serialize.
     */
    public static byte[] serialize(Serializable serializable) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            new ObjectOutputStream(byteArrayOutputStream).writeObject(serializable);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * A file without a current library row throws FileNotFoundException; any failure to read or
     * deserialize returns null instead of throwing.
     */
    public static DCRawInfo readDcrawInfo(ExtendedFile extendedFile) throws FileNotFoundException {
        // The row check runs only for files that exist. For a file that is gone it is skipped and
        // the stored info is still returned.
        if (extendedFile.exists()) {
            throwIfExifMissing(extendedFile);
        }
        try {
            byte[] blob = readBlob("library", "dcrawInfo", "path = ?", new String[]{extendedFile.getCanonicalPath()});
            if (blob != null) {
                // The blob is the form written by updateDcrawInfo; a class mismatch or corrupt
                // bytes end in the catch below.
                return (DCRawInfo) new ObjectInputStream(new ByteArrayInputStream(blob)).readObject();
            }
            return null;
        } catch (Throwable unused) {
            return null;
        }
    }

    /**
     * date is read as Unix seconds, so date(date,'unixepoch') yields "YYYY-MM-DD". SQLite substr
     * with start 0 returns one character fewer than the length given: 5 gives "YYYY", 8 gives
     * "YYYY-MM" for dateMonth and 11 gives "YYYY-MM-DD" for dateDay. Any other name, including
     * "date", groups by year.
     */
    public static String getDateExpression(String str) {
        int i = 5;
        if (str.equals("dateMonth")) {
            i = 8;
        }
        if (str.equals("dateDay")) {
            i = 11;
        }
        return "substr(date(date,'unixepoch'),0," + i + ")";
    }

    /**
     * Throws FileNotFoundException unless the file's library row exists with the file's current
     * size; callers that catch it go on with their own query.
     */
    public static void throwIfExifMissing(ExtendedFile extendedFile) throws FileNotFoundException {
        // A null file counts as having no current row.
        if (extendedFile == null) {
            throw new FileNotFoundException();
        }
        // Of the selected metadata columns only index 13, size, is read below.
        StringBuilder sb = new StringBuilder("SELECT date,make,model,camera,lensModel,longitude,latitude,");
        sb.append("aperture,exposure,exposureTime,iso,rating,label,size,");
        sb.append("orientation,width,height,focal,focal35 FROM library WHERE path = ?");
        String[] strArr = {extendedFile.getCanonicalPath()};
        Cursor rawQuery = database.rawQuery(sb.toString(), strArr);
        // A row whose size still matches the file is current; a missing or stale one throws.
        boolean current = rawQuery.moveToFirst() && rawQuery.getLong(13) == extendedFile.getLength();
        rawQuery.close();
        if (current) {
            return;
        }
        Log.d("db", "libraryExif not found!");
        throw new FileNotFoundException();
    }

    /**
     * A null folder counts every library row. Otherwise the LIKE pattern "path/%" counts files
     * anywhere below the folder but not a row for the folder path itself.
     */
    public static int countFiles(ExtendedFile extendedFile) {
        Cursor cursor;
        if (extendedFile == null) {
            cursor = database.rawQuery("SELECT COUNT(*) FROM library", null);
        } else {
            cursor = database.rawQuery("SELECT COUNT(*) FROM library WHERE path LIKE ?", new String[]{extendedFile.getCanonicalPath() + "/%"});
        }
        if (cursor.moveToFirst()) {
            int i = cursor.getInt(0);
            cursor.close();
            return i;
        }
        cursor.close();
        return 0;
    }

    /**
     * i is passed to BitmapData.scale as its first argument, and i2 is the Bitmap.compress quality
     * from 0 to 100. The output buffer starts at 262,144 bytes (256 KiB) and grows as needed.
     */
    public static byte[] compressPreview(BitmapData bitmapData, int i, int i2) {
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.WEBP;
        BitmapData scaled = bitmapData.scale(i, 2);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(262144);
        scaled.getBitmap().compress(compressFormat, i2, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Returns null when there is no stored blob, when the blob is empty, or when the library row
     * cannot be read. Width and height come from the library row rather than from the decoded
     * bitmap, so they keep the stored full size even after sampling.
     */
    public static BitmapData loadPreview(ExtendedFile extendedFile, DecoderInfo decoderInfo) {
        BitmapData preview = null;
        if (extendedFile.exists()) {
            try {
                throwIfExifMissing(extendedFile);
            } catch (FileNotFoundException unused) {
            }
        }
        // preferedSize 1 picks previewLarge. Any other value, or no decoder info, picks
        // previewSmall, and value 2 switches below to previewRaw in libraryRaw.
        String str = decoderInfo != null ? decoderInfo.preferedSize == 1 ? "Large" : "Small" : "Small";
        String str2 = "library";
        if (decoderInfo != null) {
            Log.d("library", "loading " + str + " preview for " + extendedFile.getName());
            if (decoderInfo.preferedSize == 2) {
                str = "Raw";
                str2 = "libraryRaw";
            }
        }
        SQLiteDatabase sQLiteDatabase = database;
        String[] strArr = {extendedFile.getCanonicalPath()};
        // The type, width and height query always goes to library, also for Raw previews, and it
        // is opened before the blob is read.
        Cursor rawQuery = sQLiteDatabase.rawQuery("SELECT type,width,height FROM library WHERE path = ?", strArr);
        try {
            byte[] blob = readBlob(str2, "preview" + str, "path = ?", new String[]{extendedFile.getCanonicalPath()});
            if (blob != null && blob.length > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (decoderInfo != null) {
                    // inSampleSize comes from scaleFactor; for example 2 decodes half the width
                    // and half the height, a quarter of the pixels.
                    options.inSampleSize = decoderInfo.scaleFactor;
                }
                Bitmap decodeByteArray = BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
                try {
                    // The moveToFirst result is not checked. Without a library row, getInt throws
                    // and the catch leaves preview null, so a Raw blob alone is not enough for a
                    // result.
                    rawQuery.moveToFirst();
                    int i = rawQuery.getInt(0);
                    // Raw previews get type 4, and all others take the row's type column.
                    int i2 = 4;
                    if (decoderInfo == null || decoderInfo.preferedSize != 2) {
                        i2 = i;
                    }
                    preview = new BitmapData(decodeByteArray, options, decoderInfo, i2);
                    preview.setFromLibrary(true);
                    preview.setWidth(rawQuery.getInt(1));
                    preview.setHeight(rawQuery.getInt(2));
                    Log.d("library", "get preview " + extendedFile.getName() + " " + rawQuery.getInt(1) + "x" + rawQuery.getInt(2));
                } catch (Throwable ignored) {
                }
                rawQuery.close();
                return preview;
            }
            rawQuery.close();
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
        return preview;
    }

    /**
     * Returns null when there are no saved networks. Rows sort with non-temporary entries first
     * (temporary 0) and then by path. The password column has three forms: empty, "enc1:" followed
     * by base64, or plain text. Plain text entries are encrypted and written back after the cursor
     * is closed.
     */
    public static NetworkEntry[] getNetworks() {
        Cursor query = database.query("network", new String[]{"id", "path", "user", "password", "temporary", "name"}, "", null, "", "", "temporary,path");
        if (!query.moveToFirst()) {
            query.close();
            return null;
        }
        PasswordCipher instance = PasswordCipher.getInstance();
        int count = query.getCount();
        NetworkEntry[] networkEntryArr = new NetworkEntry[count];
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < count; i++) {
            String string = query.getString(3);
            ConsentFilter result;
            if (string == null || string.length() == 0) {
                // ConsentFilter carries the password in target plus two flags: skipFirst is false
                // when decryption failed, and checkSecond is true only for plain text that still
                // needs encrypting.
                result = new ConsentFilter("", true, false);
            } else if (string.startsWith("enc1:")) {
                // encrypted form: 12 byte GCM nonce followed by the cipher text
                try {
                    // substring(5) drops the five-character "enc1:" prefix before base64 decoding;
                    // invalid base64 throws an IllegalArgumentException, caught as a
                    // RuntimeException.
                    byte[] bytes = BaseEncoding.base64().decode(string.substring(5));
                    // 28 bytes is the smallest valid input: a 12 byte nonce and the 16 byte tag
                    // that a 128-bit GCM tag length adds, with no cipher text.
                    if (bytes.length < 28) {
                        result = new ConsentFilter("", false, false);
                    } else {
                        // No key available is handled like a failed decryption: empty password,
                        // skipFirst false.
                        SecretKey key = PasswordCipher.getSecretKey(false);
                        if (key == null) {
                            result = new ConsentFilter("", false, false);
                        } else {
                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, Arrays.copyOfRange(bytes, 0, 12)));
                            // doFinal decrypts from offset 12 and checks the tag; a wrong key or
                            // altered bytes throw AEADBadTagException, a GeneralSecurityException,
                            // and land in the catch.
                            byte[] plain = cipher.doFinal(bytes, 12, bytes.length - 12);
                            result = new ConsentFilter(new String(plain, StandardCharsets.UTF_8), true, false);
                        }
                    }
                } catch (GeneralSecurityException | RuntimeException e) {
                    result = new ConsentFilter("", false, false);
                }
            } else {
                // Text without the prefix is taken as a plain password and flagged for encryption.
                result = new ConsentFilter(string, true, true);
            }
            String str2 = (String) result.target;
            networkEntryArr[i] = new NetworkEntry(query.getInt(0), query.getString(1), query.getString(2), str2);
            if (!result.skipFirst) {
                // After a failed decryption the entry is marked keepPassword, so saving it again
                // with an empty password takes the update path in saveNetwork and leaves the
                // stored cipher text as it is.
                networkEntryArr[i].keepPassword = true;
            }
            if (query.getInt(4) == 1) {
                networkEntryArr[i].temporary = true;
            }
            networkEntryArr[i].setDisplayName(query.getString(5));
            // Only non-empty plain text passwords are queued by their array index.
            if (result.skipFirst && result.checkSecond && str2.length() > 0) {
                arrayList.add(Integer.valueOf(i));
            }
            query.moveToNext();
        }
        query.close();
        // passwords still stored in plain text get encrypted now
        for (Object obj2 : arrayList) {
            // A failed encryption is logged and the row keeps its plain text, so the next call
            // tries again.
            int intValue = ((Integer) obj2).intValue();
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("password", instance.encrypt(networkEntryArr[intValue].password));
                SQLiteDatabase sQLiteDatabase = database;
                String[] strArr = new String[1];
                StringBuilder sb = new StringBuilder();
                sb.append("");
                sb.append(networkEntryArr[intValue].id);
                strArr[0] = sb.toString();
                sQLiteDatabase.update("network", contentValues, "id = ?", strArr);
            } catch (Throwable th) {
                Log.w("Database", "password could not be encrypted yet: ".concat(th.getClass().getSimpleName()));
            }
        }
        return networkEntryArr;
    }

    /**
     * 0 selects previewSmall, 2 selects previewRaw in libraryRaw, and any other value selects
     * previewLarge. Only rows whose blob is not null are counted.
     */
    public static int countPreviews(int i) {
        String str2 = i == 0 ? "Small" : i == 2 ? "Raw" : "Large";
        String str3 = i == 2 ? "libraryRaw" : "library";
        Cursor rawQuery = database.rawQuery("SELECT COUNT(*) FROM " + str3 + " WHERE preview" + str2 + " IS NOT NULL", null);
        int i2 = 0;
        if (rawQuery.moveToFirst()) {
            i2 = rawQuery.getInt(0);
        }
        rawQuery.close();
        return i2;
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * A null name selects the unnamed preference with IS NULL, because "name = NULL" matches no
     * row in SQL. When no row exists, the preference is built with empty JSON.
     */
    public final ExportPreference getExportPreference(String str) {
        String[] strArr = {str};
        String str4;
        if (str == null) {
            str4 = "name IS NULL";
            strArr = null;
        } else {
            str4 = "name = ?";
        }
        Cursor query = database.rawQuery("SELECT json FROM exportPreferences WHERE ".concat(str4), strArr);
        if (query.moveToFirst()) {
            ExportPreference exportPreference = new ExportPreference(this, str, query.getString(0));
            query.close();
            return exportPreference;
        }
        query.close();
        return new ExportPreference(this, str, "");
    }

    /**
     * Slot 0 holds the unnamed preference and the named ones follow in case-insensitive order, so
     * the array always has one more entry than the named rows. Each entry runs its own
     * getExportPreference query.
     */
    public final ExportPreference[] getExportPreferences() {
        Cursor query = database.rawQuery("SELECT name FROM exportPreferences WHERE name IS NOT NULL ORDER BY UPPER(name)", null);
        ExportPreference[] exportPreferences = new ExportPreference[(query.getCount() + 1)];
        exportPreferences[0] = getExportPreference(null);
        if (query.moveToFirst()) {
            int i = 1;
            while (true) {
                int i2 = i + 1;
                exportPreferences[i] = getExportPreference(query.getString(0));
                if (!query.moveToNext()) {
                    break;
                }
                i = i2;
            }
        }
        query.close();
        return exportPreferences;
    }

    /**
     * Returns an empty array, not null, when there are no places. Rows sort by upper-cased caption
     * and then by folder. A folder rewritten by parseSmbUrl is stored back after the cursor is
     * closed.
     */
    public final LibraryKey[] getFavoritePlaces() {
        String canonicalPath;
        Cursor query = database.rawQuery("SELECT id,folder,caption FROM favoritePlacesV2 ORDER BY UPPER(caption),folder", null);
        if (query.moveToFirst()) {
            LibraryKey[] places = new LibraryKey[query.getCount()];
            ArrayList arrayList = new ArrayList();
            int i = 0;
            while (true) {
                // One extra readBlob query per place loads its serialized filter by id.
                byte[] readBlob = readBlob("favoritePlacesV2", "libraryFilter", "id = ?", new String[]{"" + query.getInt(0)});
                LibraryFilter libraryFilter = null;
                try {
                    // A null or unreadable blob makes this throw, and the catch leaves the place
                    // without a filter.
                    libraryFilter = (LibraryFilter) new ObjectInputStream(new ByteArrayInputStream(readBlob)).readObject();
                } catch (Throwable unused) {
                }
                String string = query.getString(1);
                n_2 urlParts = StorageUtils.parseSmbUrl(string);
                if (urlParts == null) {
                    canonicalPath = string;
                } else {
                    canonicalPath = urlParts.a;
                }
                // When parseSmbUrl yields a non-null value that differs from the stored text, that
                // value becomes the place's path and the row is queued as {id, stored text, new
                // value}.
                if (canonicalPath == null || canonicalPath.equals(string)) {
                    canonicalPath = string;
                } else {
                    arrayList.add(new String[]{"" + query.getInt(0), string, canonicalPath});
                }
                int i2 = i + 1;
                int i3 = query.getInt(0);
                String string2 = query.getString(2);
                Context context = this.context;
                places[i] = new LibraryKey(context, i3, canonicalPath, string2, libraryFilter);
                if (!query.moveToNext()) {
                    query.close();
                    // store the folders whose path changed while parsing
                    for (Object item : arrayList) {
                        String[] strArr = (String[]) item;
                        // Runs once for every changed row, before its credentials are saved from
                        // the stored text and its folder column is rewritten to the new value.
                        CacheStore.clearAll(this.context);
                        StorageUtils.saveCredentials(StorageUtils.parseSmbUrl(strArr[1]));
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("folder", strArr[2]);
                        database.update("favoritePlacesV2", contentValues, "id = ?", new String[]{strArr[0]});
                    }
                    return places;
                }
                i = i2;
            }
        } else {
            query.close();
            return new LibraryKey[0];
        }
    }

    /**
     * Returns null when no row matches. A filter can still reduce the list to empty when every
     * matching file is gone and showDeletedFiles is off. Without a filter, rows sort by date and
     * every path is kept.
     */
    public final ArrayList getLibraryFiles(LibraryFilter libraryFilter) {
        String str;
        String filterSql = "";
        Context context = this.context;
        if (libraryFilter != null) {
            str = libraryFilter.orderBy;
            filterSql = libraryFilter.getSQL(context, "");
        } else {
            str = "date";
        }
        // WHERE 1 holds for every row, so the filter text is appended straight after it. The
        // trailing date breaks ties within the chosen order.
        Cursor rawQuery = database.rawQuery("SELECT path FROM library l WHERE 1" + filterSql + " ORDER BY " + str + ",date", null);
        Log.d("library", filterSql + " " + rawQuery.getCount());
        if (rawQuery.moveToFirst()) {
            ArrayList arrayList = new ArrayList();
            do {
                ExtendedFile fromPath = ExtendedFile.fromPath(context, rawQuery.getString(0));
                // exists is checked for each path, which touches the file system once per row.
                if (libraryFilter == null || libraryFilter.showDeletedFiles || fromPath.exists()) {
                    arrayList.add(fromPath);
                }
            } while (rawQuery.moveToNext());
            rawQuery.close();
            return arrayList;
        }
        rawQuery.close();
        return null;
    }

    /**
     * Row 0 is {"", total} with the total under the same filter. Each later row is {group value,
     * count}. libraryFilter must not be null, because it is read in both branches. str is placed
     * into the SQL as a column name or, for names starting with "date", turned into a date
     * expression.
     */
    public final String[][] getGroupedCounts(String str, LibraryFilter libraryFilter) {
        Cursor cursor;
        String column;
        if (str.startsWith("date")) {
            column = getDateExpression(str);
        } else {
            column = str;
        }
        if (str.equals("keyword")) {
            // The left join combined with "keyword IS NOT NULL" keeps only files that have
            // keywords, grouped case-insensitively by keyword. A file with three keywords counts
            // in three groups.
            cursor = database.rawQuery("SELECT COUNT(l.path),keyword FROM library l LEFT JOIN libraryKeywords lk ON (lk.path=l.path) WHERE KEYWORD IS NOT NULL" + libraryFilter.getSQL(this.context, str) + " GROUP BY keyword ORDER BY keyword COLLATE NOCASE", null);
        } else {
            // exposureTime groups are ordered by exposureTimeOrder first, so they follow that
            // numeric column rather than the text of the exposure time.
            String str2 = str.equals("exposureTime") ? "exposureTimeOrder,".concat(column) : column;
            cursor = database.rawQuery(new StringBuilder("SELECT COUNT(path),").append(column).append(" FROM library l WHERE 1").append(libraryFilter.getSQL(this.context, str)).append(" GROUP BY ").append(column).append(" ORDER BY ").append(str2).toString(), null);
        }
        // The total query uses the same filter, so row 0 counts every matching file, including
        // those without a value in the grouped column.
        Cursor rawQuery = database.rawQuery("SELECT COUNT(path) FROM library l WHERE 1" + libraryFilter.getSQL(this.context, str), null);
        if (cursor.moveToFirst()) {
            rawQuery.moveToFirst();
            String[][] strArr = new String[(cursor.getCount() + 1)][];
            strArr[0] = new String[]{"", "" + rawQuery.getInt(0)};
            int i = 1;
            while (true) {
                String string = cursor.getString(1);
                // For "date", a null value or the text "1970-01-01", the result for a stored 0, is
                // reported as a null group.
                if (str.equals("date") && (string == null || string.equals("1970-01-01"))) {
                    string = null;
                }
                // A stored 0 for focal or aperture is reported as a null group, the same as a
                // missing value.
                if ((str.equals("focal") || str.equals("aperture")) && string != null && string.equals("0")) {
                    string = null;
                }
                int i2 = i + 1;
                strArr[i] = new String[]{string, "" + cursor.getInt(0)};
                if (!cursor.moveToNext()) {
                    break;
                }
                i = i2;
            }
            cursor.close();
            rawQuery.close();
            return strArr;
        }
        // With no groups, the result is the total row alone; if even the count query returns no
        // row, the total is 0.
        String[][] strArr2 = {new String[]{"", "" + (rawQuery.moveToFirst() ? rawQuery.getInt(0) : 0)}};
        cursor.close();
        rawQuery.close();
        return strArr2;
    }

    /**
     * Returns null when no folders are stored. Paths come back in text order, so a parent sorts
     * before its subfolders.
     */
    public final ExtendedFile[] getLibraryFolders() {
        Cursor query = database.rawQuery("SELECT path FROM libraryFolders ORDER BY path", null);
        if (query.moveToFirst()) {
            ExtendedFile[] folders = new ExtendedFile[query.getCount()];
            int i = 0;
            while (true) {
                int i2 = i + 1;
                folders[i] = ExtendedFile.fromPath(this.context, query.getString(0));
                if (!query.moveToNext()) {
                    break;
                }
                i = i2;
            }
            query.close();
            return folders;
        }
        query.close();
        return null;
    }

    /**
     * Same lookup as getExportPreference on the watermarkPreferences table: IS NULL for the
     * unnamed entry and empty JSON when there is no row.
     */
    public final WatermarkPreference getWatermarkPreference(String str) {
        String[] strArr = {str};
        String str4;
        if (str == null) {
            str4 = "name IS NULL";
            strArr = null;
        } else {
            str4 = "name = ?";
        }
        Cursor query = database.rawQuery("SELECT json FROM watermarkPreferences WHERE ".concat(str4), strArr);
        if (query.moveToFirst()) {
            WatermarkPreference watermarkPreference = new WatermarkPreference(this, str, query.getString(0));
            query.close();
            return watermarkPreference;
        }
        query.close();
        return new WatermarkPreference(this, str, "");
    }

    /**
     * Unlike getExportPreferences there is no unnamed entry at slot 0; only named rows are
     * returned, and with none the array is empty, not null.
     */
    public final WatermarkPreference[] getWatermarkPreferences() {
        Cursor query = database.rawQuery("SELECT name FROM watermarkPreferences WHERE name IS NOT NULL ORDER BY UPPER(name)", null);
        WatermarkPreference[] watermarkPreferences = new WatermarkPreference[query.getCount()];
        if (query.moveToFirst()) {
            int i = 0;
            while (true) {
                int i2 = i + 1;
                watermarkPreferences[i] = getWatermarkPreference(query.getString(0));
                if (!query.moveToNext()) {
                    break;
                }
                i = i2;
            }
        }
        query.close();
        return watermarkPreferences;
    }

    /**
     * Builds the template from the stored data text; returns null for an unknown id.
     */
    public final XmpTemplate getXmpPresetById(int i) {
        Cursor query = database.query("xmp", new String[]{"data"}, "id = ?", new String[]{"" + i}, "", "", "");
        if (query.moveToFirst()) {
            String string = query.getString(0);
            query.close();
            return new XmpTemplate(this.context, null, string);
        }
        query.close();
        return null;
    }

    /** Reads the file's metadata again into its library row, keeping its previews. */
    public final void update(ExtendedFile file) {
        new ExtraHolder(context, 1).addFile(file, null, null, false, ExtraHolder.UPDATE_EXIF_ONLY);
    }

    /**
     * Runs each time the database is opened. It creates any missing tables, adds columns that
     * older tables lack, drops raw previews past the retention period, deletes cache files older
     * than a day, seeds four export presets when at most one exists, and inserts the built-in XMP
     * templates again.
     */
    public final void createTables() {
        SQLiteDatabase database = PhotoDatabase.database;
        database.execSQL("CREATE TABLE IF NOT EXISTS xmp (id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR(64),data TEXT,isDefault INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS network (id INTEGER PRIMARY KEY AUTOINCREMENT,path VARCHAR(64),user VARCHAR(64),password VARCHAR(64),temporary INTEGER)");
        try {
            // Adds the name column to network tables created without it; on a table that already
            // has it, the duplicate-column error is caught.
            database.execSQL("ALTER TABLE network ADD name VARCHAR(128)");
        } catch (Throwable unused) {
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS favoritePlacesV2 (ID INTEGER PRIMARY KEY AUTOINCREMENT,folder VARCHAR(256),caption VARCHAR(64),libraryFilter BLOB)");
        database.execSQL("CREATE TABLE IF NOT EXISTS keywords (text VARCHAR(256) PRIMARY KEY,insertOn INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS exportPreferences (name VARCHAR(32) PRIMARY KEY,json TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS watermarkPreferences (name VARCHAR(32) PRIMARY KEY,json TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS smartFolders (id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR(128),path VARCHAR(255))");
        database.execSQL("CREATE TABLE IF NOT EXISTS smartFolderEntries (folder INTEGER,path VARCHAR(255),PRIMARY KEY (folder,path))");
        database.execSQL("CREATE TABLE IF NOT EXISTS uriFolders (name VARCHAR(64),uri VARCHAR(255),PRIMARY KEY (uri))");
        database.execSQL("CREATE TABLE IF NOT EXISTS library (path VARCHAR(255) PRIMARY KEY,name VARCHAR(128),source INTEGER,folder VARCHAR(255),date LONG,filetype VARCHAR(4),size INTEGER,make VARCHAR(16),model VARCHAR(16),camera VARCHAR(16),lensModel VARCHAR(32),longitude VARCHAR(16),latitude VARCHAR(16),aperture NUMERIC,exposure VARCHAR(8),exposureTime VARCHAR(8),label VARCHAR(16),rating NUMERIC,iso NUMERIC,exposureTimeOrder NUMERIC,previewLarge BLOB,previewSmall BLOB,dcrawInfo BLOB,focal NUMERIC,focal35 NUMERIC,iptcTitle VARCHAR(128),iptcDescription VARCHAR(128),orientation INTEGER,width INTEGER,height INTEGER,type INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS libraryFolders (path TEXT PRIMARY KEY,flags INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS libraryKeywords (path TEXT,keyword VARCHAR(32), PRIMARY KEY (path,keyword))");
        database.execSQL("CREATE TABLE IF NOT EXISTS libraryRaw (path TEXT PRIMARY KEY,timestamp INTEGER,previewRaw BLOB)");
        addColumn("iptcDescription VARCHAR(128)");
        addColumn("iptcTitle VARCHAR(128)");
        addColumn("focal NUMERIC");
        addColumn("focal35 NUMERIC");
        addColumn("source INTEGER");
        addColumn("type INTEGER");
        addColumn("width INTEGER");
        addColumn("height INTEGER");
        addColumn("orientation INTEGER");
        long currentTimeMillis = System.currentTimeMillis();
        SharedPreferences sharedPreferences = this.preferences;
        int[] iArr = Preferences.themes;
        int i = 5;
        try {
            // A missing setting makes parseInt(null) throw NumberFormatException, which keeps the
            // default of 5 days; non-numeric text does the same.
            i = Integer.parseInt(sharedPreferences.getString("developCacheDuration", null));
        } catch (Throwable unused2) {
        }
        // drop raw previews older than the configured number of days
        database.execSQL("DELETE FROM libraryRaw WHERE timestamp < ?", new String[]{(currentTimeMillis - (((long) i) * 86400000)) + ""});
        Context context = this.context;
        List<ExtendedFile> listFiles = new ExtendedFile(context, context.getExternalCacheDir()).listFiles();
        if (listFiles != null && listFiles.size() != 0) {
            for (ExtendedFile file : listFiles) {
                // Files in the external cache directory last modified more than 86,400,000 ms, one
                // day, ago are deleted; newer ones stay.
                if (file.getLastModified() < System.currentTimeMillis() - 86400000) {
                    file.delete();
                }
            }
        }
        Cursor rawQuery = database.rawQuery("SELECT COUNT(*) FROM exportPreferences", null);
        int i2 = 0;
        if (rawQuery.moveToFirst()) {
            i2 = rawQuery.getInt(0);
        }
        rawQuery.close();
        Log.d("db", "preset count: " + i2);
        // Seeding happens when there are zero or one export rows, so a database holding only the
        // unnamed preference also gets them. The defaultPresets array must have at least four
        // entries for the names used below.
        if (i2 <= 1) {
            String[] stringArray = this.context.getResources().getStringArray(R.array.defaultPresets);
            ExportPreference exportPreference = new ExportPreference(this, stringArray[0], "");
            // Full-quality preset: JPEG quality 98, XMP applied, EXIF copied.
            exportPreference.setExportFormat(0);
            exportPreference.setApplyXMP(true);
            exportPreference.setExportMode(1);
            exportPreference.setCopyExif(true);
            exportPreference.setJPGQuality(98);
            exportPreference.save();
            ExportPreference exportPreference2 = new ExportPreference(this, stringArray[1], "");
            exportPreference2.setExportFormat(0);
            exportPreference2.setApplyXMP(true);
            exportPreference2.setExportMode(1);
            exportPreference2.setCopyExif(true);
            // Same as the first preset but with JPEG quality 40.
            exportPreference2.setJPGQuality(40);
            exportPreference2.save();
            ExportPreference exportPreference3 = new ExportPreference(this, stringArray[2], "");
            exportPreference3.setExportFormat(0);
            exportPreference3.setApplyXMP(true);
            exportPreference3.setExportMode(1);
            exportPreference3.setCopyExif(true);
            // 2048 size limit, sharpening level 2 and quality 80.
            exportPreference3.setSizeLimit(2048, 0);
            exportPreference3.setSharpening(2);
            exportPreference3.setJPGQuality(80);
            exportPreference3.save();
            ExportPreference exportPreference4 = new ExportPreference(this, stringArray[3], "");
            exportPreference4.setExportFormat(0);
            exportPreference4.setApplyXMP(true);
            exportPreference4.setExportMode(1);
            // Smallest preset: 800 size limit, quality 50, and the only one that does not copy
            // EXIF.
            exportPreference4.setCopyExif(false);
            exportPreference4.setSizeLimit(800, 0);
            exportPreference4.setSharpening(2);
            exportPreference4.setJPGQuality(50);
            exportPreference4.save();
        }
        // Deleting the built-in templates first keeps them from piling up, since the inserts below
        // pass -1 and get new AUTOINCREMENT ids. User presets (isDefault 0) are untouched, and the
        // built-in ids change on each opening.
        database.execSQL("DELETE FROM xmp WHERE isDefault=1");
        // Inserts a built-in template named from a string resource, with a fixed XMP document as
        // its data and isDefault set to 1.
        insertXmpPreset(-1, 1, this.context.getString(R.string.templatePortrait), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><x:xmpmeta xmlns:x=\"adobe:ns:meta/\" x:xmptk=\"Adobe XMP Core 5.2-c004 1.136881, 2010/06/10-18:11:35        \"> <rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">  <rdf:Description xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\" rdf:about=\"\">   <xmp:Rating>0</xmp:Rating>   <xmp:Label/> </rdf:Description> <rdf:Description xmlns:crs=\"http://photo-mate.com/xmp\"><crs:Brightness>0</crs:Brightness><crs:Contrast>0</crs:Contrast><crs:Exposure>0.0</crs:Exposure><crs:Clarity>0</crs:Clarity><crs:Saturation>0</crs:Saturation><crs:LuminanceSmoothing>0</crs:LuminanceSmoothing><crs:ShadowsV2>0</crs:ShadowsV2><crs:Blacks>0</crs:Blacks><crs:Whites>0</crs:Whites><crs:Vibrance>0</crs:Vibrance><crs:HighlightsV2>0</crs:HighlightsV2><crs:SplitToningShadowHue>0</crs:SplitToningShadowHue><crs:SplitToningShadowSaturation>0</crs:SplitToningShadowSaturation><crs:SplitToningBalance>0</crs:SplitToningBalance><crs:SplitToningHighlightHue>0</crs:SplitToningHighlightHue><crs:SplitToningHighlightSaturation>0</crs:SplitToningHighlightSaturation><crs:VignetteAmount>0</crs:VignetteAmount><crs:VignetteMidpoint>+50</crs:VignetteMidpoint><crs:LensManualDistortionAmount>0</crs:LensManualDistortionAmount><crs:LensProfileName/><crs:LensProfileEnable>0</crs:LensProfileEnable><crs:LensProfileDistortionScale>+100</crs:LensProfileDistortionScale><crs:LensProfileChromaticAberrationScale>+100</crs:LensProfileChromaticAberrationScale><crs:LensProfileVignettingScale>+100</crs:LensProfileVignettingScale><crs:LensManualChromaticRed>0</crs:LensManualChromaticRed><crs:LensManualChromaticBlue>0</crs:LensManualChromaticBlue><crs:PerspectiveScale>+100</crs:PerspectiveScale><crs:PerspectiveHorizontal>0</crs:PerspectiveHorizontal><crs:PerspectiveVertical>0</crs:PerspectiveVertical><crs:ColorNoiseReduction>+50</crs:ColorNoiseReduction><crs:Sharpness>+25</crs:Sharpness><crs:SharpenRadius>+1.0</crs:SharpenRadius><crs:GrainAmount>0</crs:GrainAmount><crs:GrainSize>+25</crs:GrainSize><crs:Dehaze>0</crs:Dehaze><crs:SaturationAdjustmentRed>0</crs:SaturationAdjustmentRed><crs:SaturationAdjustmentOrange>+6</crs:SaturationAdjustmentOrange><crs:SaturationAdjustmentYellow>+2</crs:SaturationAdjustmentYellow><crs:SaturationAdjustmentGreen>+2</crs:SaturationAdjustmentGreen><crs:SaturationAdjustmentAqua>0</crs:SaturationAdjustmentAqua><crs:SaturationAdjustmentBlue>0</crs:SaturationAdjustmentBlue><crs:SaturationAdjustmentPurple>0</crs:SaturationAdjustmentPurple><crs:SaturationAdjustmentMagenta>0</crs:SaturationAdjustmentMagenta><photomate:TemplateCrop>0</photomate:TemplateCrop><photomate:TemplateWhitebalance>0</photomate:TemplateWhitebalance><photomate:TemplateCommon>0</photomate:TemplateCommon><photomate:TemplateDetails>0</photomate:TemplateDetails><photomate:TemplateLens>0</photomate:TemplateLens><photomate:TemplateColorAdjustment>1</photomate:TemplateColorAdjustment><photomate:TemplateEffects>0</photomate:TemplateEffects><photomate:TemplateSplitToning>0</photomate:TemplateSplitToning><photomate:TemplateCurves>1</photomate:TemplateCurves><photomate:TemplateLayers>0</photomate:TemplateLayers><photomate:TemplateRedEyes>0</photomate:TemplateRedEyes></rdf:Description><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"><photomate:AutomaticChromaticAberrationCorrection>0</photomate:AutomaticChromaticAberrationCorrection><photomate:LuminanceMode>0</photomate:LuminanceMode><photomate:InvertColors>0</photomate:InvertColors><photomate:ColorMappingRed>0</photomate:ColorMappingRed><photomate:ColorMappingGreen>+1</photomate:ColorMappingGreen><photomate:ColorMappingBlue>+2</photomate:ColorMappingBlue><photomate:CurvesRGB>0.0;1.0;0.19577864;0.7832661;0.66378284;0.32888106;1.0;0.0</photomate:CurvesRGB><photomate:CurvesRed>0.0;1.0;1.0;0.0</photomate:CurvesRed><photomate:CurvesGreen>0.0;1.0;1.0;0.0</photomate:CurvesGreen><photomate:CurvesBlue>0.0;1.0;1.0;0.0</photomate:CurvesBlue><photomate:CurvesSaturation>0.0;1.0;1.0;0.0</photomate:CurvesSaturation><photomate:RedEyePoints/><photomate:ProcessVersion>+2</photomate:ProcessVersion></rdf:Description></rdf:RDF></x:xmpmeta>");
        // Second built-in template, inserted the same way with its own resource name and XMP data.
        insertXmpPreset(-1, 1, this.context.getString(R.string.templateLandscape), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><x:xmpmeta xmlns:x=\"adobe:ns:meta/\" x:xmptk=\"Adobe XMP Core 5.2-c004 1.136881, 2010/06/10-18:11:35        \"> <rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">  <rdf:Description xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\" rdf:about=\"\">   <xmp:Rating>0</xmp:Rating> </rdf:Description> <rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\" rdf:about=\"\">    <crs:HasSettings>True</crs:HasSettings>      <crs:Exposure>0.0</crs:Exposure>   <crs:Brightness>0</crs:Brightness>   <crs:Contrast>+46</crs:Contrast>   <crs:Saturation>+35</crs:Saturation>   <crs:Clarity>0</crs:Clarity>   <crs:LuminanceSmoothing>0</crs:LuminanceSmoothing><crs:ShadowsV2>0</crs:ShadowsV2><crs:Blacks>0</crs:Blacks><crs:Whites>0</crs:Whites><crs:Vibrance>0</crs:Vibrance><crs:HighlightsV2>-21</crs:HighlightsV2><crs:SplitToningShadowHue>0</crs:SplitToningShadowHue><crs:SplitToningShadowSaturation>0</crs:SplitToningShadowSaturation><crs:SplitToningBalance>0</crs:SplitToningBalance><crs:SplitToningHighlightHue>0</crs:SplitToningHighlightHue><crs:SplitToningHighlightSaturation>0</crs:SplitToningHighlightSaturation><crs:VignetteAmount>0</crs:VignetteAmount><crs:VignetteMidpoint>+50</crs:VignetteMidpoint><crs:LensManualDistortionAmount>0</crs:LensManualDistortionAmount><crs:LensProfileName/><crs:LensProfileEnable>0</crs:LensProfileEnable><crs:LensProfileDistortionScale>+100</crs:LensProfileDistortionScale><crs:LensProfileChromaticAberrationScale>+100</crs:LensProfileChromaticAberrationScale><crs:LensProfileVignettingScale>+100</crs:LensProfileVignettingScale><crs:LensManualChromaticRed>0</crs:LensManualChromaticRed><crs:LensManualChromaticBlue>0</crs:LensManualChromaticBlue><crs:PerspectiveScale>+100</crs:PerspectiveScale><crs:PerspectiveHorizontal>0</crs:PerspectiveHorizontal><crs:PerspectiveVertical>0</crs:PerspectiveVertical><crs:SharpenRadius>+1.0</crs:SharpenRadius><crs:GrainAmount>0</crs:GrainAmount><crs:GrainSize>+25</crs:GrainSize><crs:Dehaze>0</crs:Dehaze><crs:SharpenDetail>+25</crs:SharpenDetail><crs:SaturationAdjustmentRed>0</crs:SaturationAdjustmentRed><crs:HueAdjustmentRed>0</crs:HueAdjustmentRed><crs:SaturationAdjustmentOrange>0</crs:SaturationAdjustmentOrange><crs:HueAdjustmentOrange>0</crs:HueAdjustmentOrange><crs:SaturationAdjustmentYellow>+6</crs:SaturationAdjustmentYellow><crs:HueAdjustmentYellow>0</crs:HueAdjustmentYellow><crs:SaturationAdjustmentGreen>+11</crs:SaturationAdjustmentGreen><crs:HueAdjustmentGreen>+4</crs:HueAdjustmentGreen><crs:SaturationAdjustmentAqua>+11</crs:SaturationAdjustmentAqua><crs:HueAdjustmentAqua>0</crs:HueAdjustmentAqua><crs:SaturationAdjustmentBlue>+22</crs:SaturationAdjustmentBlue><crs:HueAdjustmentBlue>+2</crs:HueAdjustmentBlue><crs:SaturationAdjustmentPurple>0</crs:SaturationAdjustmentPurple><crs:HueAdjustmentPurple>0</crs:HueAdjustmentPurple><crs:SaturationAdjustmentMagenta>0</crs:SaturationAdjustmentMagenta><crs:HueAdjustmentMagenta>0</crs:HueAdjustmentMagenta><photomate:TemplateCrop>0</photomate:TemplateCrop><photomate:TemplateWhitebalance>0</photomate:TemplateWhitebalance><photomate:TemplateCommon>0</photomate:TemplateCommon><photomate:TemplateDetails>0</photomate:TemplateDetails><photomate:TemplateLens>0</photomate:TemplateLens><photomate:TemplateColorAdjustment>1</photomate:TemplateColorAdjustment><photomate:TemplateEffects>0</photomate:TemplateEffects><photomate:TemplateSplitToning>0</photomate:TemplateSplitToning><photomate:TemplateCurves>1</photomate:TemplateCurves><photomate:TemplateLayers>0</photomate:TemplateLayers><photomate:TemplateRedEyes>0</photomate:TemplateRedEyes></rdf:Description><rdf:Description xmlns:photomate=\"http://photo-mate.de/xmp\">      <photomate:AutomaticChromaticAberrationCorrection>0</photomate:AutomaticChromaticAberrationCorrection><photomate:LuminanceMode>0</photomate:LuminanceMode><photomate:InvertColors>0</photomate:InvertColors><photomate:ColorMappingRed>0</photomate:ColorMappingRed><photomate:ColorMappingGreen>+1</photomate:ColorMappingGreen><photomate:ColorMappingBlue>+2</photomate:ColorMappingBlue><photomate:CurvesRGB>0.0;1.0;0.25096956;0.7745716;0.574284;0.41582662;1.0;0.0</photomate:CurvesRGB><photomate:CurvesRed>0.0;1.0;1.0;0.0</photomate:CurvesRed><photomate:CurvesGreen>0.0;1.0;1.0;0.0</photomate:CurvesGreen><photomate:CurvesBlue>0.0;1.0;1.0;0.0</photomate:CurvesBlue><photomate:CurvesSaturation>0.0;1.0;0.23008652;0.7295867;1.0;0.0</photomate:CurvesSaturation><photomate:RedEyePoints/><photomate:ProcessVersion>+2</photomate:ProcessVersion></rdf:Description> <rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:CropTop>0.0</crs:CropTop></rdf:Description><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:CropLeft>0.0</crs:CropLeft></rdf:Description><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:CropRight>1.0</crs:CropRight></rdf:Description><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:CropBottom>1.0</crs:CropBottom></rdf:Description><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:CropAngle>0.0</crs:CropAngle></rdf:Description><rdf:Description xmlns:tiff=\"http://ns.adobe.com/tiff/1.0/\"><tiff:Orientation>1</tiff:Orientation></rdf:Description><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:Shadows>+4</crs:Shadows></rdf:Description><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"/><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:Sharpness>+25</crs:Sharpness></rdf:Description><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:ColorNoiseReduction>+50</crs:ColorNoiseReduction></rdf:Description><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"/><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"/><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"/><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"/><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"/><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"/><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"/><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"/><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"/><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"/><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"/><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:HighlightRecovery>+16</crs:HighlightRecovery></rdf:Description></rdf:RDF></x:xmpmeta>");
    }
}
