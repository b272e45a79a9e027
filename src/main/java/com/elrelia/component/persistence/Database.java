/*
 * Keeps the app's persistent data in one SQLite database held in a static handle shared by every
 * instance. That data is a photo library index with per-file metadata, compressed previews,
 * keywords and separately stored raw previews, plus favorite places, keywords, servers, smart
 * folders, URI folders, export and watermark preferences, and XMP templates. The constructor opens
 * the database once per process, or again after it is closed, and then creates tables, migrates
 * columns, prunes caches and seeds defaults. Library rows are keyed by a file's unique path, which
 * links the library, libraryKeywords and libraryRaw tables. Several readers treat a stored size
 * that differs from the file's current length as a stale entry.
 */
package com.elrelia.component.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.elrelia.component.Debug;
import com.elrelia.component.Threading.ThreadExecutor;
import com.elrelia.component.Threading.ThreadRunnable;
import com.elrelia.component.activity.Preferences;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.decoder.v2.DecoderInfo;
import com.elrelia.component.decoder.v2.DecoderV2;
import com.elrelia.component.exif.Exif;
import com.elrelia.component.exif.LibraryExif;
import com.elrelia.component.exif.Location;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.general.Server;
import com.elrelia.component.general.SizeChooser;
import com.elrelia.component.library.LibraryFilter;
import com.elrelia.component.xmp.XMPInterface;
import com.elrelia.component.xmp.XMPTemplate;
import com.elrelia.dcraw.DCRawInfo;
import com.tssystems.photomate3.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Database {
    /**
     * Thread count handed to the shared importThreads executor that runs addToLibrary work.
     */
    private static final int NUM_LIBRARY_THREADS = 4;
	/**
	 * Starting capacity of the buffer that receives a compressed preview (262,144 bytes);
	 * ByteArrayOutputStream grows past it when an encoded preview is larger.
	 */
	private static final int DEFAULT_IMAGE_BUFFER_SIZE = 256 * 1024;
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. It is the age limit for cache
     * files and the unit of the raw cache duration.
     */
    private static final int CACHE_TIME_DAY = 24 * 60 * 60 * 1000;
	/**
	 * Limits passed as the first argument of BitmapData.scale when previews are encoded. In
	 * addToLibrary the large preview is only stored when the bitmap size exceeds
	 * LIBRARY_PREVIEW_SIZE_LARGE / 2 = 1,500,000.
	 */
	public static int LIBRARY_PREVIEW_SIZE_SMALL = 200000;
	public static int LIBRARY_PREVIEW_SIZE_LARGE = 3000000;
    public static int LIBRARY_PREVIEW_SIZE_RAW = 0;
    /**
     * Quality values passed to Bitmap.compress, which takes 0 to 100, for the small, large and raw
     * WEBP previews.
     */
    public static int LIBRARY_PREVIEW_QUALITY_SMALL = 50;
    public static int LIBRARY_PREVIEW_QUALITY_LARGE = 75;
	public static int LIBRARY_PREVIEW_QUALITY_RAW = 99;
	public static int MIN_RATING = 0;
	public static int MAX_RATING = 5;

	/**
	 * Static so that every Database instance and the background import threads write through one
	 * connection; the constructor replaces it only when it is null or closed.
	 */
	private static SQLiteDatabase db = null;
    /**
     * Static pool shared by all instances; addToLibrary queues its work here, so library rows
     * appear after the call returns.
     */
    public static ThreadExecutor importThreads = new ThreadExecutor(NUM_LIBRARY_THREADS, 3);
	Context context;
	XMPInterface xmp = null;
    /**
     * Read in runCreateTables to get how many days raw previews are kept.
     */
    SharedPreferences sp;

	/**
	 * In-memory form of a favoritePlacesV2 row. An id of -1 tells addFavoritePlace to leave the id
	 * column out so SQLite assigns one, and libraryFilter is stored as a serialized blob.
	 */
	public static class FavoritePlace {
		/**
		 * Needed to build ExtendedFile objects from the folder string in equals and getCaption.
		 */
		private final Context context;
		private final int id;
		private String caption;
		private final String folder;
		private final LibraryFilter libraryFilter;

		public FavoritePlace(Context context, int id, String folder, String caption, LibraryFilter libraryFilter) {
			this.context = context;
			this.id = id;
			this.caption = caption;
			this.folder = folder;
			this.libraryFilter = libraryFilter;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			// Lets a favorite place be compared directly with an ExtendedFile: the stored folder
			// string is turned into an ExtendedFile, and that object's equals decides the result.
			if (obj instanceof ExtendedFile) {
				return ExtendedFile.fromString(context, folder).equals(obj);
			}
			// Anything that is neither the same object nor an ExtendedFile falls back to Object
			// identity.
			return super.equals(obj);
		}

		/**
		 * A null caption is shown as the folder's short name, so callers get a display string
		 * whether or not a caption was stored.
		 */
		public String getCaption() {
			if (caption != null) {
				return caption;
			} else {
				return new ExtendedFile(folder, context).shortFolder();
			}
		}

		public String getFolder() {
			return folder;
		}

		public int getId() {
			return id;
		}

		public LibraryFilter getLibraryFilter() {
			return libraryFilter;
		}

		@Override
		public int hashCode() {
			// Objects.hash accepts null members, so a place without a filter still hashes.
			return Objects.hash(libraryFilter, folder);
		}

		public void setCaption(String caption) {
			this.caption = caption;
		}
	}

	/**
	 * Registers a local image with the Android media store so gallery apps can list it. Files that
	 * are not local are skipped, DATE_TAKEN is only set when exif is given, and any exception from
	 * the content resolver is swallowed, so a failed insert leaves no trace.
	 */
	public static void addToAndroidLibrary(Context context, ExtendedFile file, Exif exif) {
		// add to Android library
		if (!file.isLocal()) {
			return;
		}
		try {
			ContentValues values = new ContentValues();
			if (exif != null)
				values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, exif.getDateLong());
			values.put("mime_type", file.guessMimeType());
			values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
			context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Throwable t) {
		}
	}

	/**
	 * Builds an SQL expression that groups library dates by year, month or day. date is stored in
	 * seconds, and date(date,'unixepoch') gives 'YYYY-MM-DD'. SQLite's substr counts from 1, so a
	 * start of 0 returns one character fewer than the length. The default 5 therefore gives
	 * 'YYYY', dateMonth's 8 gives 'YYYY-MM' and dateDay's 11 gives the full 'YYYY-MM-DD'.
	 */
	public static String getExifDateString(String filter) {
		int dateLen = 5;
		if (filter.equals("dateMonth")) {
			dateLen = 8;
		}
		if (filter.equals("dateDay")) {
			dateLen = 11;
		}

		return "substr(date(date,'unixepoch'),0," + dateLen + ")";
	}
	/**
	 * Scales the bitmap through BitmapData.scale and compresses it to bytes in the given format
	 * and quality. The reassigned data is the scaled result; the caller's reference is not
	 * replaced.
	 */
	private static byte[] getPreviewData(BitmapData data, int length, int quality, Bitmap.CompressFormat format) {
		data = data.scale(length, 2);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(DEFAULT_IMAGE_BUFFER_SIZE);
		data.getBitmap().compress(format, quality, baos);
		return baos.toByteArray();
	}

	/**
	 * Opening and runCreateTables happen together, so table creation, migrations, raw-cache
	 * pruning, cache-file cleanup and default seeding run once per open rather than once per
	 * instance.
	 */
	public Database(Context context) {
		this.context = context;
		sp = PreferenceManager.getDefaultSharedPreferences(context);

		if (db == null || !db.isOpen()) {
			// open database
			db = this.context.openOrCreateDatabase("PhotoMate", Context.MODE_PRIVATE, null);

			// create tables
			runCreateTables();
		}
	}

	/**
	 * With addNew set, a place whose folder is already stored is ignored, whatever its caption or
	 * filter. Otherwise CONFLICT_REPLACE overwrites the row with the same id, or inserts a new one
	 * when the id is -1. The table declares its key as ID, but SQLite column names are
	 * case-insensitive, so the id column matches it.
	 */
	public void addFavoritePlace(FavoritePlace place, boolean addNew) {
		if (addNew) {
			Cursor cursor = db.rawQuery("SELECT COUNT(id) FROM favoritePlacesV2 WHERE folder = ?",
					new String[]{place.folder});
			boolean exists = false;
			if (cursor.moveToFirst()) {
				exists = (cursor.getInt(0) != 0);
			}
			cursor.close();
			if (exists) {
				return;
			}
		}
		ContentValues values = new ContentValues();
		if (place.id != -1) {
			values.put("id", Integer.valueOf(place.id));
		}
		values.put("folder", place.folder);
		// A null caption is left out, so the column stays NULL and getCaption later falls back to
		// the folder name.
		if (place.caption != null) {
			values.put("caption", place.caption);
		}
		if (place.libraryFilter != null) {
			// The filter is stored with Java serialization; getFavoritePlaces reads it back with
			// ObjectInputStream, so LibraryFilter must stay Serializable and compatible.
			values.put("libraryFilter", getByteFromObject(place.libraryFilter));
		}

		db.insertWithOnConflict("favoritePlacesV2", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * text is the primary key, so adding a keyword that exists only refreshes insertOn, which
	 * moves it to the front of getRecentKeywords.
	 */
	public void addKeyword(String keyword) {
		ContentValues values = new ContentValues();
		values.put("text", keyword);
		values.put("insertOn", System.currentTimeMillis());
		db.insertWithOnConflict("keywords", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

    /**
     * Deletes every stored folder whose path starts with this one, the folder itself included,
     * before inserting it. Subfolders are therefore absorbed into the new parent entry. The result
     * is true in every case.
     */
    public boolean addLibraryFolder(ExtendedFile folder) {
        ContentValues values;
		values = new ContentValues();
		values.put("path", folder.getUniquePath());
		db.delete("libraryFolders", "path LIKE ?", new String[]{folder.getUniquePath() + "%"});
		db.insertWithOnConflict("libraryFolders", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		return true;
    }

	/**
	 * Names that are empty after trimming are rejected with false; otherwise the id comes from
	 * AUTOINCREMENT. The path is stored as the absolute path, unlike library rows, which use the
	 * unique path.
	 */
	public boolean addSmartFolder(ExtendedFile path, String name) {
		if (name.trim().equals("")) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("path", path.getAbsolutePath());
		values.put("name", name);
		db.insert("smartFolders", null, values);
		return true;
	}

    /**
     * The (folder, path) primary key blocks duplicate entries; SQLiteDatabase.insert reports such
     * a conflict by returning -1 instead of throwing.
     */
    public void addSmartFolderEntry(int folder, ExtendedFile file) {
        ContentValues values = new ContentValues();
        values.put("folder", folder);
        values.put("path", file.toString());
        db.insert("smartFolderEntries", null, values);
    }

	/**
	 * Replaces the whole set of temporary servers: old temporary rows are removed first, and each
	 * address is added as a new row because its id is -1. Username and password are empty.
	 */
	public void addTempServers(String[] servers) {
		deleteTempServers();
		for (String server : servers) {
			Server s = new Server(-1, server, "", "");
			s.setTemporary();
			editServer(s);
		}
	}

	// add image to library in the background, update it if already existing
	public void addToLibrary(final int source, final ExtendedFile file, final Exif exif, final BitmapData preview, final XMPInterface xmp, final DCRawInfo dcRawInfo) {
        // The whole import runs on importThreads, so a caller cannot rely on the row existing when
        // this returns. A first import inserts the row. A re-import of the same path fails the
        // primary key and updates only the columns put below, so columns not set this time
        // (location, previews, dcrawInfo, IPTC fields) keep their earlier values.
        importThreads.execute(new ThreadRunnable() {
            @Override
            public void run() {
                ContentValues values;
		values = new ContentValues();
		// A missing Exif is replaced by an empty one so every metadata read below still runs; the
		// trim calls need the string fields of Exif to be non-null.
		Exif _exif = exif;
		values.put("path", file.getUniquePath());
		values.put("source", source);
		values.put("name", file.getName());
		// A file without a parent gets an empty folder string rather than NULL.
		values.put("folder", file.getParentFile() == null ? "" : file.getParentFile().getUniquePath());
		values.put("filetype", file.getFileExtension().toLowerCase());
		if (_exif == null) {
			_exif = new Exif();
		}
		Debug.log("library", "date: " + _exif.getDateLong());
		// Stored in seconds: 1,600,000,000,000 ms becomes 1,600,000,000. getExifDateString treats
		// the value as unix seconds, and getFromLibrary multiplies by 1000 to get milliseconds
		// back.
		values.put("date", _exif.getDateLong() / 1000);
		values.put("make", _exif.make.trim());
		values.put("model", _exif.model.trim());
		values.put("camera", _exif.getCameraFullName().trim());
		values.put("lensModel", _exif.getLensModel().trim());

		Location locationInfo = _exif.getGPSPosition();
		// Location columns are only written when a GPS position exists; on the update path an
		// earlier location is therefore kept.
		if (locationInfo != null) {
			values.put("longitude", locationInfo.longitude);
			values.put("latitude", locationInfo.latitude);
		}

		values.put("aperture", _exif.getAperture());
		values.put("exposureTime", _exif.exposureTime.trim());
		// Numeric copy of the exposure time, so that getLibraryFilterInfo can sort its
		// exposureTime groups by value instead of by text.
		values.put("exposureTimeOrder", _exif.getExposureTimeAsDouble());
		values.put("exposure", _exif.getExposure().trim());
		values.put("iso", _exif.getISO().trim());

		values.put("size", file.length());
		values.put("orientation", _exif.getOrientation());
		values.put("focal", _exif.getFocalValue());
		values.put("focal35", _exif.getFocal35Value());

		// Keyword rows are cleared before insertKeywords writes the XMP keywords; this happens
		// right away, ahead of the library row and outside any transaction.
		db.delete("libraryKeywords", "path = ?", new String[]{file.toString()});
		if (xmp != null) {
			values.put("rating", xmp.getRating());
			values.put("label", xmp.getLabel());
			insertKeywords(file, xmp);
			values.put("iptcTitle", xmp.getTitle());
			values.put("iptcDescription", xmp.getDescription());
		} else {
			// Without XMP, rating and label are reset to 0 and empty, which also clears values
			// from an earlier import, while IPTC title and description are left as they were.
			values.put("rating", 0);
			values.put("label", "");
		}
		if (dcRawInfo != null) {
			values.put("dcrawInfo", getByteFromObject(dcRawInfo));
		}

		// Width and height are recorded before rotateBitmap runs on the caller's BitmapData. The
		// large preview is stored only for bitmaps above 1,500,000 by getBitmapSize, and the small
		// one is stored for every valid preview. type is read back by getPreviewFromLibrary.
		if (preview != null && preview.isValid()) {
			Debug.log("library", "insert " + file.getName() + " " + preview.getWidth() + "x" + preview.getHeight());
			values.put("width", preview.getWidth());
			values.put("height", preview.getHeight());
			preview.rotateBitmap(file);
			if (preview.getBitmapSize() > LIBRARY_PREVIEW_SIZE_LARGE / 2) {
				values.put("previewLarge", getPreviewData(preview, LIBRARY_PREVIEW_SIZE_LARGE, LIBRARY_PREVIEW_QUALITY_LARGE, Bitmap.CompressFormat.WEBP));
			}
			values.put("previewSmall", getPreviewData(preview, LIBRARY_PREVIEW_SIZE_SMALL, LIBRARY_PREVIEW_QUALITY_SMALL, Bitmap.CompressFormat.WEBP));
			values.put("type", preview.getType());
		}

		// try to insert, update if insertion fails
		try {
			// insertOrThrow raises on the path primary key when the file is already indexed; the
			// catch then turns the call into an update of that row. Any other insert failure also
			// ends in this update.
			db.insertOrThrow("library", null, values);

		} catch (Throwable t) {
			db.update("library", values, "path = ?", new String[]{file.getUniquePath()});
		}
            }
        });
	}

	/**
	 * uri is the primary key, so adding a known URI replaces its row and with it the name.
	 */
	public void addUriFolder(String name, String uri) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("uri", uri);
		db.insertWithOnConflict("uriFolders", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Removes the library, keyword and raw-preview rows of a file that no longer exists; null
	 * paths and existing files are left untouched.
	 */
	public void checkLibrary(ExtendedFile path) {
		// remove files from the library that no longer exist
		if (path == null) {
			return;
		}
		Debug.log("db", "check file " + path.getName());
		if (path.exists()) {
			return;
		}
		deleteLibrary(path);
	}

	public void clearFavoritePlaces() {
		// An empty where clause makes SQLiteDatabase.delete remove every row.
		db.delete("favoritePlacesV2", "", null);
	}

	public void deleteExportPreference(ExportPreference exportPreference) {
		deleteExportPreference(exportPreference.getName());
	}

	public void deleteFavoritePlace(int id) {
		db.delete("favoritePlacesV2", "id = ?", new String[]{id + ""});
	}

	public void deleteKeyword(String keyword) {
		db.delete("keywords", "text = ?", new String[]{keyword});
	}

	/**
	 * The three deletes share one transaction, so the library row, its keywords and its raw
	 * preview are committed together.
	 */
	public void deleteLibrary(ExtendedFile path) {
		Debug.log("db", "deleted file " + path.getName());
		db.beginTransaction();
		db.delete("library", "path = ?", new String[]{path.getUniquePath()});
		db.delete("libraryKeywords", "path = ?", new String[]{path.getUniquePath()});
		db.delete("libraryRaw", "path = ?", new String[]{path.getUniquePath()});
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Only the exact folder row is removed from libraryFolders, but library, keyword and raw rows
	 * are removed by path prefix, covering files in subfolders too; these four deletes are not
	 * wrapped in a transaction.
	 */
	public void deleteLibraryFolder(ExtendedFile folder) {
		db.delete("libraryFolders", "path = ?", new String[]{folder.getUniquePath()});
		db.delete("library", "path LIKE ?", new String[]{folder.getUniquePath() + "%"});
		db.delete("libraryKeywords", "path LIKE ?", new String[]{folder.getUniquePath() + "%"});
		db.delete("libraryRaw", "path LIKE ?", new String[]{folder.getUniquePath() + "%"});
	}

	public void deleteServer(Server server) {
		db.delete("network", "id = ?", new String[]{server.getId() + ""});
	}

	/**
	 * Entries are removed before the folder row, so no entries remain that point to the deleted
	 * id.
	 */
	public void deleteSmartFolder(int folderId) {
		db.delete("smartFolderEntries", "folder = ?", new String[]{folderId + ""});
		db.delete("smartFolders", "id = ?", new String[]{folderId + ""});
	}

	public void deleteSmartFolderEntry(int folderId, ExtendedFile file) {
		db.delete("smartFolderEntries", "folder = ? AND path = ?",
				new String[]{folderId + "", file.toString()});
	}

	public void deleteTempServers() {
		db.delete("network", "temporary = 1", null);
	}

	public void deleteWatermarkPreference(WatermarkPreference watermarkPreference) {
		deleteWatermarkPreference(watermarkPreference.getName());
	}

	public void deleteXMP(int xmpId) {
		db.delete("xmp", "id = ?", new String[]{xmpId + ""});
	}

	/**
	 * An id of -1 leaves the id out, so AUTOINCREMENT creates a new row; any other id replaces
	 * that row wholesale through CONFLICT_REPLACE. temporary is stored as 1 or 0 for the filter in
	 * deleteTempServers.
	 */
	public void editServer(Server server) {
		ContentValues values = new ContentValues();
		if (server.getId() != -1) {
			values.put("id", Integer.valueOf(server.getId()));
		}
		values.put("path", server.getPath());
		values.put("user", server.getUsername());
		values.put("password", server.getPassword());
		values.put("temporary", server.isTemporary() ? 1 : 0);
		db.insertWithOnConflict("network", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	// reads a blob in chunks to stay below the cursor window size
	public byte[] getBlob(String table, String field, String where, String[] args) {
		// Only column and table names belong in table, field and where, because they are spliced
		// into the SQL text; values must go through args. The length query returns no row when
		// where matches nothing, giving null, and a length of 0 gives an empty array.
		Cursor cursor = db.rawQuery("SELECT length(" + field + ") FROM " + table + " WHERE " + where, args);
		// SQLite's substr counts from 1, so reading starts at position 1 and steps by blockSize. A
		// 2,500,000-byte blob is read at positions 1, 1,000,001 and 2,000,001, and the last query
		// returns the remaining 500,000 bytes.
		int pos = 1;
		int blockSize = 1000000;
		if (cursor.moveToFirst()) {
			int length = cursor.getInt(0);
			cursor.close();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while (true) {
				if (pos > length) {
					break;
				}
				// Each chunk runs the same where and args again and reads only the first row, so
				// where should select a single row.
				cursor = db.rawQuery("SELECT substr(" + field + "," + pos + "," + blockSize + ") FROM " + table + " WHERE " + where,
						args);
				cursor.moveToFirst();
				try {
					baos.write(cursor.getBlob(0));
				} catch (IOException e) {
					e.printStackTrace();
				}
				cursor.close();
				pos += blockSize;
			}
			return baos.toByteArray();
		} else {
			cursor.close();
		}
		return null;
	}

	/**
	 * For a file on disk, a library entry whose stored size differs from the file length counts as
	 * stale and is reported with FileNotFoundException; getFromLibrary also throws it when no row
	 * exists. A missing file skips the check. Read and deserialization failures both end in null.
	 */
	public DCRawInfo getDCRawInfo(ExtendedFile path) throws FileNotFoundException {
        if (path.exists()) {
            LibraryExif libraryExif = getFromLibrary(path);
            if (libraryExif.size != path.length()) {
                throw new FileNotFoundException();
            }
        }
		try {
			byte[] rawInfo = getBlob("library", "dcrawInfo", "path = ?",
					new String[]{path.getUniquePath()});
			if (rawInfo != null) {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(rawInfo));
				return (DCRawInfo) in.readObject();
			}
		} catch (Throwable t) {
		}
		return null;
	}

	public ExportPreference getDefaultExportPreference() {
		return getExportPreference(null);
	}

	/**
	 * A null name selects the default preference row, stored with a NULL name. When no row
	 * matches, a preference with empty JSON is returned instead of null.
	 */
	public ExportPreference getExportPreference(String name) {
		String where = "name = ?";
		String[] whereArgs = new String[]{name};

		if (name == null) {
			where = "name IS NULL";
			whereArgs = null;
		}

		Cursor cursor = db.rawQuery("SELECT json FROM exportPreferences WHERE " + where, whereArgs);
		if (cursor.moveToFirst()) {
			ExportPreference exportPreference = new ExportPreference(this, name, cursor.getString(0));
			cursor.close();
			return exportPreference;
		}
		cursor.close();
		return new ExportPreference(this, name, "");
	}

	public ExportPreference[] getExportPreferences() {
		Cursor cursor = db.rawQuery("SELECT name FROM exportPreferences WHERE name IS NOT NULL ORDER BY UPPER(name)", null);
		// One extra slot holds the default preference at index 0; named preferences follow in
		// case-insensitive name order, each loaded by a separate query.
		ExportPreference[] returnItems = new ExportPreference[cursor.getCount() + 1];
		int i = 0;
		returnItems[i++] = getDefaultExportPreference();
		if (cursor.moveToFirst()) {
			while (true) {
				returnItems[i++] = getExportPreference(cursor.getString(0));
				if (!cursor.moveToNext()) {
					break;
				}
			}
		}
		cursor.close();
		return returnItems;
	}

	/**
	 * Places are sorted by upper-cased caption and then folder; SQLite sorts NULL first, so
	 * uncaptioned places lead. Each row's filter blob is fetched through getBlob, and a missing or
	 * unreadable blob leaves the filter null. With no rows an empty array is returned.
	 */
	public FavoritePlace[] getFavoritePlaces() {
		Cursor cursor = db.rawQuery(
				"SELECT id,folder,caption FROM favoritePlacesV2 ORDER BY UPPER(caption),folder", null);
		if (cursor.moveToFirst()) {
			FavoritePlace returnItems[] = new FavoritePlace[cursor.getCount()];
			int i = 0;
			do {
				byte[] blob = getBlob("favoritePlacesV2", "libraryFilter", "id = ?", new String[]{cursor.getInt(0) + ""});
				LibraryFilter libraryFilter = null;
				try {
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(blob));
					libraryFilter = (LibraryFilter) in.readObject();
				} catch (Throwable t) {
				}
				returnItems[i] = new FavoritePlace(context, cursor.getInt(0), cursor.getString(1), cursor.getString(2), libraryFilter);
				i++;
				if (!cursor.moveToNext()) {
					break;
				}
			} while (true);
			return returnItems;
		} else {
			cursor.close();
		}
		return new FavoritePlace[]{};
	}

	public int getFavoritePlacesCount() {
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM favoritePlacesV2", null);
		int num = 0;
		if (cursor.moveToFirst()) {
			num = cursor.getInt(0);
		}
		cursor.close();
		return num;
	}

	/**
	 * Null paths and unknown paths both raise FileNotFoundException, which callers use to detect
	 * files that are not indexed. The column indices below follow the order in the SELECT, so both
	 * must change together.
	 */
	public LibraryExif getFromLibrary(ExtendedFile path) throws FileNotFoundException {
		if (path == null) {
			throw new FileNotFoundException();
		}
		Cursor cursor = db.rawQuery(
				"SELECT date,make,model,camera,lensModel,longitude,latitude,aperture,exposure,exposureTime,iso,rating,label,size,orientation,width,height,focal,focal35 FROM library WHERE path = ?",
				new String[]{path.getUniquePath()});

		if (cursor.moveToFirst()) {
			LibraryExif libraryExif = new LibraryExif();
			// Seconds from the table are turned back into milliseconds.
			libraryExif.setDateLong(cursor.getLong(0) * 1000);
			libraryExif.make = cursor.getString(1);
			libraryExif.model = cursor.getString(2);
			libraryExif.camera = cursor.getString(3);
			libraryExif.setLensModel(cursor.getString(4), false);

			libraryExif.setLongitude(cursor.getString(5));
			libraryExif.setLatitude(cursor.getString(6));
			libraryExif.f = cursor.getString(7);
			libraryExif.setExposure(cursor.getString(8));
			libraryExif.exposureTime = cursor.getString(9);
			libraryExif.setISO(cursor.getString(10));

			libraryExif.rating = cursor.getInt(11);
			libraryExif.label = cursor.getString(12);
			libraryExif.size = cursor.getLong(13);

			libraryExif.setOrientation(cursor.getInt(14));
			libraryExif.setSize(cursor.getInt(15), cursor.getInt(16));
			libraryExif.setFocal(cursor.getFloat(17));
			libraryExif.setFocal35(cursor.getFloat(18));
			cursor.close();
			return libraryExif;
		} else {
			cursor.close();
			Debug.log("db", "libraryExif not found!");
			throw new FileNotFoundException();
		}
	}

	/**
	 * Returns keywords sorted by text, or null when the table is empty; the loop runs exactly
	 * getCount times.
	 */
	public String[] getKeywords() {
		Cursor cursor = db.rawQuery("SELECT text FROM keywords ORDER BY text", null);
		int i = 0;
		if (cursor.moveToFirst()) {
			String returnItems[] = new String[cursor.getCount()];
			do {
				returnItems[i++] = cursor.getString(0);
				cursor.moveToNext();
			} while (i < returnItems.length);
			cursor.close();
			return returnItems;
		}
		return null;
	}

	/**
	 * A null folder counts the whole library; otherwise paths are matched by prefix, including
	 * subfolders.
	 */
	public int getLibraryFileCount(ExtendedFile folderPath) {
		Cursor cursor;
		if (folderPath == null) {
			cursor = db.rawQuery("SELECT COUNT(*) FROM library", null);
		} else {
			cursor = db.rawQuery("SELECT COUNT(*) FROM library WHERE path LIKE ?", new String[]{folderPath.getUniquePath() + "%"});
		}
		if (cursor.moveToFirst()) {
			int num = cursor.getInt(0);
			cursor.close();
			return num;
		}
		cursor.close();
		return 0;
	}

	/**
	 * The filter's getSQL text is appended after WHERE 1, so it has to be empty or start with a
	 * conjunction such as AND; date is added as a second sort key. With a null filter the list is
	 * ordered by date and holds only files that exist. Files that are missing are also dropped
	 * unless showDeletedFiles is set. When the query has no rows the result is null, not an empty
	 * list.
	 */
	public ArrayList<ExtendedFile> getLibraryFiles(LibraryFilter filter) {
        String where = "";
		String orderBy = "date";
		if (filter != null) {
			orderBy = filter.orderBy;
			where = filter.getSQL(context, "");
		}

        Cursor cursor = db.rawQuery("SELECT path FROM library l WHERE 1" + where + " ORDER BY " + orderBy + ",date", null);
		Debug.log("library", where + " " + cursor.getCount());
		ArrayList<ExtendedFile> fileList = null;
		if (cursor.moveToFirst()) {
			fileList = new ArrayList<>();
			do {
				ExtendedFile file = ExtendedFile.fromString(context, cursor.getString(0));
				if (filter == null || filter.showDeletedFiles || file.exists()) {
					fileList.add(file);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return fileList;
	}

	/**
	 * Returns value and count pairs for one filter column, headed by a row with an empty value and
	 * the total match count. Keywords are counted through a join with libraryKeywords, date
	 * columns are grouped by the prefix from getExifDateString, and exposure times are ordered by
	 * exposureTimeOrder first.
	 */
	public String[][] getLibraryFilterInfo(String column, LibraryFilter filter) {
		String columnSql = column;
		if (column.startsWith("date")) {
			columnSql = getExifDateString(column);
		}
		String query;
		if (column.equals("keyword")) {
			query = "SELECT COUNT(l.path),keyword FROM library l LEFT JOIN libraryKeywords lk ON (lk.path=l.path) WHERE KEYWORD IS NOT NULL" + filter.getSQL(context, column) + " GROUP BY keyword ORDER BY keyword COLLATE NOCASE";
		} else {
			String orderBy = columnSql;
			if (column.equals("exposureTime")) {
				orderBy = "exposureTimeOrder," + columnSql;
			}
			query = "SELECT COUNT(path)," + columnSql + " FROM library l WHERE 1" + filter.getSQL(context, column) + " GROUP BY " + columnSql + " ORDER BY " + orderBy;
		}
		Cursor cursor = db.rawQuery(query, null);
		Cursor totalCursor = null;
		totalCursor = db.rawQuery("SELECT COUNT(path) FROM library l WHERE 1" + filter.getSQL(context, column), null);
		if (cursor.moveToFirst()) {
			totalCursor.moveToFirst();
			String[][] returnItems = new String[cursor.getCount() + 1][];
			int i = 0;
			returnItems[i++] = new String[]{"", totalCursor.getInt(0) + ""};
			do {
				String value = cursor.getString(1);
				// Placeholder values become null: a null or epoch-day value for the date column,
				// or "0" for focal and aperture. && binds tighter than ||, so the "0" test applies
				// to focal and aperture only.
				if ((column.equals("date") && (value == null || value.equals("1970-01-01"))) || (column.equals("focal") || column.equals("aperture")) && (value != null && value.equals("0"))) {
					value = null;
				}
				returnItems[i++] = new String[]{value, cursor.getInt(0) + ""};
			} while (cursor.moveToNext());
			cursor.close();
			totalCursor.close();
			return returnItems;
		} else {
			// With no groups the result holds only the total row, and the count falls back to "0"
			// when the total query has no row.
			String[][] returnItems = new String[][]{{"", totalCursor.moveToFirst() ? totalCursor.getInt(0) + "" : "0"}};
			cursor.close();
			totalCursor.close();
			return returnItems;
		}
	}

	/**
	 * Returns folders sorted by path, or null when none are registered.
	 */
	public ExtendedFile[] getLibraryFolders() {
		Cursor cursor = db.rawQuery("SELECT path FROM libraryFolders ORDER BY path", null);
		ExtendedFile[] files = null;
		if (cursor.moveToFirst()) {
			files = new ExtendedFile[cursor.getCount()];
			int i = 0;
			do {
				files[i++] = ExtendedFile.fromString(context, cursor.getString(0));
			} while (cursor.moveToNext());
		}

		cursor.close();
		return files;
	}


	/**
	 * Size in bytes of the database file; File.length gives 0 when the file does not exist.
	 */
	public long getSize() {
		return context.getDatabasePath("PhotoMate").length();
	}

	/**
	 * Loads a stored preview as a BitmapData. A file whose stored size differs from its current
	 * length is treated as stale and yields null. A file with no library row is still looked up,
	 * since that exception is ignored. The size asked for in dinfo picks the column: previewSmall
	 * or previewLarge from library, or previewRaw from libraryRaw. Type, width and height always
	 * come from the library row.
	 */
	public BitmapData getPreviewFromLibrary(ExtendedFile file, DecoderInfo dinfo) {
        if (file.exists()) {
            try {
                LibraryExif libraryExif = getFromLibrary(file);
                if (libraryExif.size != file.length()) {
                    return null;
                }
            } catch (FileNotFoundException ex) {
            }
        }

        String previewType = "Small";
		String table = "library";
		if (dinfo != null) {
			if (dinfo.preferedSize == DecoderV2.PREFERED_SIZE_LARGE) {
				previewType = "Large";
			}
			Debug.log("library", "loading " + previewType + " preview for " + file.getName());
			if (dinfo.preferedSize == DecoderV2.PREFERED_SIZE_RAW) {
				previewType = "Raw";
				table = "libraryRaw";
			}
		}
		Cursor cursor = db.rawQuery("SELECT type,width,height FROM library WHERE path = ?", new String[]{
				file.getUniquePath()});
		BitmapData preview = null;
		try {
			byte[] blob = getBlob(table, "preview" + previewType, "path = ?", new String[]{file.getUniquePath()});
			if (blob != null && blob.length > 0) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				if (dinfo != null) {
					// The decoder's scaleFactor becomes inSampleSize, so BitmapFactory subsamples
					// the stored preview while decoding instead of scaling it afterwards.
					opts.inSampleSize = dinfo.scaleFactor;
				}
				Bitmap cpreview = null;
				cpreview = BitmapFactory.decodeByteArray(blob, 0, blob.length, opts);
				try {
					cursor.moveToFirst();
					int type = cursor.getInt(0);
					if (dinfo.preferedSize == DecoderV2.PREFERED_SIZE_RAW) {
						type = 4;
					}
					preview = new BitmapData(cpreview, opts, dinfo, type);
					preview.setFromLibrary(true);
					// Width and height are set from the stored dimensions recorded at import, not
					// from the decoded bitmap.
					preview.setWidth(cursor.getInt(1));
					preview.setHeight(cursor.getInt(2));
					Debug.log("library", "get preview " + file.getName() + " " + cursor.getInt(1) + "x" + cursor.getInt(2));
				} catch (Throwable e) {
				}
				cursor.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return preview;
	}

	/**
	 * Returns at most 200 keywords, most recently added or refreshed first, or null when none
	 * exist.
	 */
	public String[] getRecentKeywords() {
		Cursor cursor = db.rawQuery("SELECT text FROM keywords ORDER BY insertOn DESC LIMIT 200", null);
		int i = 0;
		if (cursor.moveToFirst()) {
			String returnItems[] = new String[cursor.getCount()];
			do {
				returnItems[i++] = cursor.getString(0);
				cursor.moveToNext();
			} while (i < returnItems.length);
			cursor.close();
			return returnItems;
		} else {
			cursor.close();
		}
		return null;
	}

	/**
	 * Non-temporary servers (0) sort before temporary ones (1), then by path; the result is null
	 * when there are none, and the temporary flag is not read into the returned objects.
	 */
	public Server[] getServers() {
		Cursor cursor = db.query("network", new String[]{"id", "path", "user", "password"}, "", null, "", "",
				"temporary,path");
		if (cursor.moveToFirst()) {
			Server[] returnItems = new Server[cursor.getCount()];
			int i = 0;
			do {
				returnItems[i++] = new Server(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
			} while (cursor.moveToNext());
			cursor.close();
			return returnItems;
		} else {
			cursor.close();
		}
		return null;
	}

    /**
     * Returns the entries of one smart folder in no set order, or null when it has none.
     */
    public ExtendedFile[] getSmartFolderList(int folderId) {
        Cursor cursor = db.rawQuery("SELECT path FROM smartFolderEntries WHERE folder = ?", new String[]{folderId + ""});
        ExtendedFile returnItems[] = null;
        if (cursor.moveToFirst()) {
            returnItems = new ExtendedFile[cursor.getCount()];
            int i = 0;
            do {
                returnItems[i++] = ExtendedFile.fromString(context, cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return returnItems;
    }

	/**
	 * Counts rows whose preview column for the given size is filled; any type other than the small
	 * or raw constant counts large previews.
	 */
	public int getThumbFileCount(int previewType) {
		String type = previewType == DecoderV2.PREFERED_SIZE_SMALL ? "Small" : "Large";
		String table = "library";
		if (previewType == DecoderV2.PREFERED_SIZE_RAW) {
			type = "Raw";
			table = "libraryRaw";
		}
		String query = "SELECT COUNT(*) FROM " + table + " WHERE preview" + type + " IS NOT NULL";
		Cursor cursor = db.rawQuery(query, null);
		int num = 0;
		if (cursor.moveToFirst()) {
			num = cursor.getInt(0);
		}
		cursor.close();
		return num;
	}

	/**
	 * Returns an empty list rather than null when no URI folders exist.
	 */
	public List<Uri> getUriFolders() {
		Cursor cursor;
		cursor = db.rawQuery("SELECT uri FROM uriFolders", null);
		List<Uri> uriList = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				uriList.add(Uri.parse(cursor.getString(0)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return uriList;
	}

	/**
	 * Same lookup as getExportPreference: a null name means the default row, and a missing row
	 * gives a preference with empty JSON.
	 */
	public WatermarkPreference getWatermarkPreference(String name) {
		String where = "name = ?";
		String[] whereArgs = new String[]{name};

		if (name == null) {
			where = "name IS NULL";
			whereArgs = null;
		}

		Cursor cursor = db.rawQuery("SELECT json FROM watermarkPreferences WHERE " + where, whereArgs);
		if (cursor.moveToFirst()) {
			WatermarkPreference watermarkPreference = new WatermarkPreference(this, name, cursor.getString(0));
			cursor.close();
			return watermarkPreference;
		}
		cursor.close();
		return new WatermarkPreference(this, name, "");
	}

	/**
	 * Unlike getExportPreferences, there is no default slot: the array holds only named
	 * preferences, sorted case-insensitively.
	 */
	public WatermarkPreference[] getWatermarkPreferences() {
		Cursor cursor = db.rawQuery("SELECT name FROM watermarkPreferences WHERE name IS NOT NULL ORDER BY UPPER(name)", null);
		WatermarkPreference[] returnItems = new WatermarkPreference[cursor.getCount()];
		int i = 0;
		if (cursor.moveToFirst()) {
			while (true) {
				returnItems[i++] = getWatermarkPreference(cursor.getString(0));
				if (!cursor.moveToNext()) {
					break;
				}
			}
		}
		cursor.close();
		return returnItems;
	}

	/**
	 * Returns null for an unknown id; otherwise an XMPTemplate built from the stored XMP text.
	 */
	public XMPTemplate getXMP(int id) {
		Cursor cursor = db.query("xmp", new String[]{"data"}, "id = ?", new String[]{id + ""}, "", "", "");
		if (cursor.moveToFirst()) {
			String xmpData = cursor.getString(0);
			cursor.close();
			return new XMPTemplate(context, null, xmpData);
		}
		cursor.close();
		return null;
	}

	/**
	 * The single column string is placed into the SELECT as written. With noDefaultPresets only
	 * user templates (isDefault 0) are listed; otherwise user templates sort before built-in ones,
	 * each group by case-insensitive name. The result is null when nothing matches.
	 */
	public DatabaseObject[] getXMPList(boolean noDefaultPresets) {
		Cursor cursor = db.query("xmp", new String[]{"id,name,isDefault"}, noDefaultPresets ? "isDefault=0" : "", null, "",
				"", "isDefault,UPPER(name)");
		if (cursor.moveToFirst()) {
			DatabaseObject[] presets = new DatabaseObject[cursor.getCount()];
			int i = 0;
			do {
				presets[i++] = new DatabaseObject(cursor.getString(1), cursor.getInt(0), cursor.getInt(2));
			} while (cursor.moveToNext());
			cursor.close();
			return presets;
		} else {
			cursor.close();
		}
		return null;
	}

	/**
	 * A stale entry, where the stored size differs from the file length, gives false; otherwise
	 * the answer is whether a libraryRaw row exists for the path.
	 */
	public boolean hasRawPreview(ExtendedFile file) {
        if (file.exists()) {
            try {
                LibraryExif exif = getFromLibrary(file);
                if (exif.size != file.length()) {
                    return false;
                }
            } catch (FileNotFoundException ex) {
            }
        }
		Cursor cursor = db.rawQuery("SELECT previewRaw FROM libraryRaw WHERE path = ?", new String[]{file.getUniquePath()});
		boolean isInLibrary = false;
		if (cursor.getCount() > 0) {
			isInLibrary = true;
		}
		cursor.close();
		return isInLibrary;
	}

	/**
	 * Updates an existing library row only; when the file is not indexed nothing is written.
	 */
	public void insertDCRawInfo(ExtendedFile file, DCRawInfo dcRawInfo) {
		ContentValues values = new ContentValues();
		values.put("dcrawInfo", getByteFromObject(dcRawInfo));
		db.update("library", values, "path = ?", new String[]{file.getUniquePath()});
	}

	/**
	 * Replaces the file's raw preview and stamps it with the current time, which runCreateTables
	 * uses to prune old raw previews.
	 */
	public void insertRawPreview(ExtendedFile file, BitmapData previewRaw) {
		ContentValues values = new ContentValues();
		values.put("path", file.getUniquePath());
		values.put("timestamp", System.currentTimeMillis());
		values.put("previewRaw", getPreviewData(previewRaw, LIBRARY_PREVIEW_SIZE_RAW, LIBRARY_PREVIEW_QUALITY_RAW, Bitmap.CompressFormat.WEBP));
		db.insertWithOnConflict("libraryRaw", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The default export preference is the row whose name is NULL.
	 */
	void putDefaultExportPreference(ExportPreference exportPreference) {
		putExportPreference(null, exportPreference.toJSON());
	}

	void putExportPreference(ExportPreference exportPreference) {
		putExportPreference(exportPreference.getName(), exportPreference.toJSON());
	}

	/**
	 * The delete is needed because name is not an INTEGER primary key: SQLite allows NULL there
	 * and treats NULLs as distinct, so CONFLICT_REPLACE alone would add a second default row
	 * instead of replacing it.
	 */
	public void putWatermarkPreference(WatermarkPreference preference) {
		deleteWatermarkPreference(preference.getName());
		ContentValues values = new ContentValues();
		values.put("name", preference.getName());
		values.put("json", preference.toJSON());
		db.insertWithOnConflict("watermarkPreferences", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

    public void removeUriFolder(String uri) {
        db.execSQL("DELETE FROM uriFolders WHERE uri = ?", new String[]{uri});
    }

    public void renameSmartFolder(int folderId, String name) {
        db.execSQL("UPDATE smartFolders SET name = ? WHERE id = ?",
                new String[]{name, folderId + ""});
    }

    /**
     * Drops the four library tables, runs VACUUM to shrink the database file, and rebuilds them
     * through runCreateTables. That rebuild also prunes the raw cache, cleans the cache folder,
     * seeds presets and reinserts the built-in XMP templates.
     */
    public void resetLibrary() {
        db.execSQL("DROP TABLE library");
        db.execSQL("DROP TABLE libraryRaw");
        db.execSQL("DROP TABLE libraryKeywords");
        db.execSQL("DROP TABLE libraryFolders");
        db.execSQL("VACUUM");
        runCreateTables();
    }

    /**
     * An id of -1 creates a new template; any other id replaces that row. defaultPreset 1 marks
     * built-in templates, which insertDefaultTemplates deletes and rewrites.
     */
    public void setXMP(int id, String name, String data, int defaultPreset) {
        ContentValues values = new ContentValues();
        if (id != -1) {
            values.put("id", Integer.valueOf(id));
        }
        values.put("name", name);
        values.put("data", data);
        values.put("isDefault", Integer.valueOf(defaultPreset));
        db.insertWithOnConflict("xmp", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

	/**
	 * Refreshes the XMP-derived columns of an indexed file. Its keyword rows are deleted even when
	 * xmp is null, and in that case neither keywords nor columns are rewritten. No row is created
	 * for files that are not indexed.
	 */
	public void updateLibrary(ExtendedFile path, XMPInterface xmp) {

		db.delete("libraryKeywords", "path = ?", new String[]{path.getUniquePath()});
		ContentValues values = new ContentValues();
		if (xmp != null) {
			values.put("rating", xmp.getRating());
			values.put("label", xmp.getLabel());
			values.put("iptcTitle", xmp.getTitle());
			values.put("iptcDescription", xmp.getDescription());
			insertKeywords(path, xmp);
			db.update("library", values, "path = ?", new String[]{path.getUniquePath()});
		}
	}

	/**
	 * Deletes files in the external cache directory last modified more than one day (86,400,000
	 * ms) ago; newer files stay.
	 */
	private void deleteCacheFolder() {
		List<ExtendedFile> files = new ExtendedFile(context.getExternalCacheDir(), context).listFiles();
		if (files == null || files.size() == 0) {
			return;
		}
		for (ExtendedFile file : files) {
			if (file.getDateModified() < System.currentTimeMillis() - CACHE_TIME_DAY) {
				file.delete();
			}
		}
	}

	/**
	 * SQL's = NULL never matches, so the default row with a NULL name needs IS NULL and no bind
	 * arguments.
	 */
	private void deleteExportPreference(String name) {
		String where = "name = ?";
		String[] whereArgs = new String[]{name};

		if (name == null) {
			where = "name IS NULL";
			whereArgs = null;
		}

		db.delete("exportPreferences", where, whereArgs);
	}

	private void deleteWatermarkPreference(String name) {
		String where = "name = ?";
		String[] whereArgs = new String[]{name};

		if (name == null) {
			where = "name IS NULL";
			whereArgs = null;
		}

		db.delete("watermarkPreferences", where, whereArgs);
	}

	/**
	 * Encodes an object with Java serialization for BLOB columns; on any exception it returns
	 * null, and ContentValues then stores NULL.
	 */
	private byte[] getByteFromObject(Serializable o) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(baos);
			out.writeObject(o);
			return baos.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Seeds four export presets only when the table holds at most one row, for example just the
	 * default. Once the user has two or more preferences nothing is added. The defaultPresets
	 * string array must hold at least four names.
	 */
	private void insertDefaultPresets() {
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM exportPreferences", null);
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		Debug.log("db", "preset count: " + count);
		if (count > 1) {
			return;
		}

		// The names come from resources, so the presets are named in the device language at the
		// time of seeding.
		String[] presets = context.getResources().getStringArray(R.array.defaultPresets);

		ExportPreference exportPreferences = new ExportPreference(this, presets[0], "");
		exportPreferences.setExportFormat(0);
		exportPreferences.setApplyXMP(true);
		exportPreferences.setExportMode(1);
		exportPreferences.setCopyExif(true);
		exportPreferences.setJPGQuality(98);
		exportPreferences.save();

		// Differs from the first preset only in JPEG quality, 40 instead of 98.
		exportPreferences = new ExportPreference(this, presets[1], "");
		exportPreferences.setExportFormat(0);
		exportPreferences.setApplyXMP(true);
		exportPreferences.setExportMode(1);
		exportPreferences.setCopyExif(true);
		exportPreferences.setJPGQuality(40);
		exportPreferences.save();

		// Limits the longest side to 2048 pixels, adds sharpening and uses quality 80.
		exportPreferences = new ExportPreference(this, presets[2], "");
		exportPreferences.setExportFormat(0);
		exportPreferences.setApplyXMP(true);
		exportPreferences.setExportMode(1);
		exportPreferences.setCopyExif(true);
		exportPreferences.setSizeLimit(2048, SizeChooser.MODE_LONGEST_SIDE);
		exportPreferences.setSharpening(2);
		exportPreferences.setJPGQuality(80);
		exportPreferences.save();

		// Limits the longest side to 800 pixels, does not copy Exif and uses quality 50.
		exportPreferences = new ExportPreference(this, presets[3], "");
		exportPreferences.setExportFormat(0);
		exportPreferences.setApplyXMP(true);
		exportPreferences.setExportMode(1);
		exportPreferences.setCopyExif(false);
		exportPreferences.setSizeLimit(800, SizeChooser.MODE_LONGEST_SIDE);
		exportPreferences.setSharpening(2);
		exportPreferences.setJPGQuality(50);
		exportPreferences.save();
	}

	/**
	 * Built-in templates are deleted and rewritten on every open, so their ids change each time
	 * while user templates (isDefault 0) are kept. The XMP strings are stored exactly as written.
	 */
	private void insertDefaultTemplates() {
		// remove all default templates
		db.execSQL("DELETE FROM xmp WHERE isDefault=1");

		String data;
		// portrait
        data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\" x:xmptk=\"Adobe XMP Core 5.2-c004 1.136881, 2010/06/10-18:11:35        \">" +
                " <rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">" +
                "  <rdf:Description xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\" rdf:about=\"\">" +
                "   <xmp:Rating>0</xmp:Rating>" +
                "   <xmp:Label/>" +
                " </rdf:Description>" +
                " <rdf:Description xmlns:crs=\"http://photo-mate.com/xmp\"><crs:Brightness>0</crs:Brightness><crs:Contrast>0</crs:Contrast><crs:Exposure>0.0</crs:Exposure><crs:Clarity>0" +
                "</crs:Clarity><crs:Saturation>0</crs:Saturation><crs:LuminanceSmoothing>0</crs:LuminanceSmoothing><crs:ShadowsV2>0</crs:ShadowsV2><crs:Blacks>0</crs:Blacks><crs:Whites>0</crs:Whites><crs:Vibrance>0</crs:Vibrance><crs:HighlightsV2>0</crs:HighlightsV2><crs:SplitToningShadowHue>0</crs:SplitToningShadowHue><crs:SplitToningShadowSaturation>0</crs:SplitToningShadowSaturation><crs:SplitToningBalance>0</crs:SplitToningBalance><crs:SplitToningHighlightHue>0</crs:SplitToningHighlightHue><crs:SplitToningHighlightSaturation>0</crs:SplitToningHighlightSaturation><crs:VignetteAmount>0</crs:VignetteAmount><crs:VignetteMidpoint>+50</crs:VignetteMidpoint><crs:LensManualDistortionAmount>0</crs:LensManualDistortionAmount><crs:LensProfileName/><crs:LensProfileEnable>0</crs:LensProfileEnable><crs:LensProfileDistortionScale>+100</crs:LensProfileDistortionScale><crs:LensProfileChromaticAberrationScale>+100</crs:LensProfileChromaticAberrationScale><crs:LensProfileVignettingScale>+100</crs:LensProfileVignettingScale><crs:LensManualChromaticRed>0</crs:LensManualChromaticRed><crs:LensManualChromaticBlue>0</crs:LensManualChromaticBlue><crs:PerspectiveScale>+100</crs:PerspectiveScale><crs:PerspectiveHorizontal>0</crs:PerspectiveHorizontal><crs:PerspectiveVertical>0</crs:PerspectiveVertical><crs:ColorNoiseReduction>+50</crs:ColorNoiseReduction><crs:Sharpness>+25</crs:Sharpness><crs:SharpenRadius>+1.0</crs:SharpenRadius><crs:GrainAmount>0</crs:GrainAmount><crs:GrainSize>+25</crs:GrainSize><crs:Dehaze>0</crs:Dehaze><crs:SaturationAdjustmentRed>0</crs:SaturationAdjustmentRed><crs:SaturationAdjustmentOrange>+6</crs:SaturationAdjustmentOrange><crs:SaturationAdjustmentYellow>+2</crs:SaturationAdjustmentYellow><crs:SaturationAdjustmentGreen>+2</crs:SaturationAdjustmentGreen><crs:SaturationAdjustmentAqua>0</crs:SaturationAdjustmentAqua><crs:SaturationAdjustmentBlue>0</crs:SaturationAdjustmentBlue><crs:SaturationAdjustmentPurple>0</crs:SaturationAdjustmentPurple><crs:SaturationAdjustmentMagenta>0</crs:SaturationAdjustmentMagenta><photomate:TemplateCrop>0</photomate:TemplateCrop><photomate:TemplateWhitebalance>0</photomate:TemplateWhitebalance><photomate:TemplateCommon>0</photomate:TemplateCommon><photomate:TemplateDetails>0</photomate:TemplateDetails><photomate:TemplateLens>0</photomate:TemplateLens><photomate:TemplateColorAdjustment>1</photomate:TemplateColorAdjustment><photomate:TemplateEffects>0</photomate:TemplateEffects><photomate:TemplateSplitToning>0</photomate:TemplateSplitToning><photomate:TemplateCurves>1</photomate:TemplateCurves><photomate:TemplateLayers>0</photomate:TemplateLayers><photomate:TemplateRedEyes>0</photomate:TemplateRedEyes></rdf:Description><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"><photomate:AutomaticChromaticAberrationCorrection>0</photomate:AutomaticChromaticAberrationCorrection><photomate:LuminanceMode>0</photomate:LuminanceMode><photomate:InvertColors>0</photomate:InvertColors><photomate:ColorMappingRed>0</photomate:ColorMappingRed><photomate:ColorMappingGreen>+1</photomate:ColorMappingGreen><photomate:ColorMappingBlue>+2</photomate:ColorMappingBlue><photomate:CurvesRGB>0.0;1.0;0.19577864;0.7832661;0.66378284;0.32888106;1.0;0.0</photomate:CurvesRGB><photomate:CurvesRed>0.0;1.0;1.0;0.0</photomate:CurvesRed><photomate:CurvesGreen>0.0;1.0;1.0;0.0</photomate:CurvesGreen><photomate:CurvesBlue>0.0;1.0;1.0;0.0</photomate:CurvesBlue><photomate:CurvesSaturation>0.0;1.0;1.0;0.0</photomate:CurvesSaturation><photomate:RedEyePoints/><photomate:ProcessVersion>+2</photomate:ProcessVersion></rdf:Description>" +
                "</rdf:RDF>" +
                "</x:xmpmeta>";
        // An id of -1 makes setXMP insert a new row, and 1 flags it as built-in so the next run
        // deletes it again.
        setXMP(-1, context.getString(R.string.templatePortrait), data, 1);

		// landscape
        data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\" x:xmptk=\"Adobe XMP Core 5.2-c004 1.136881, 2010/06/10-18:11:35        \">" +
                " <rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">" +
                "  <rdf:Description xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\" rdf:about=\"\">" +
                "   <xmp:Rating>0</xmp:Rating>" +
                " </rdf:Description>" +
                " <rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\" rdf:about=\"\">" +
                "    <crs:HasSettings>True</crs:HasSettings>" +
                "      <crs:Exposure>0.0</crs:Exposure>" +
                "   <crs:Brightness>0</crs:Brightness>" +
                "   <crs:Contrast>+46</crs:Contrast>" +
                "   <crs:Saturation>+35</crs:Saturation>" +
                "   <crs:Clarity>0</crs:Clarity>" +
                "   <crs:LuminanceSmoothing>0</crs:LuminanceSmoothing><crs:ShadowsV2>0</crs:ShadowsV2><crs:Blacks>0</crs:Blacks><crs:Whites>0</crs:Whites><crs:Vibrance>0</crs:Vibrance><crs:HighlightsV2>-21</crs:HighlightsV2><crs:SplitToningShadowHue>0</crs:SplitToningShadowHue><crs:SplitToningShadowSaturation>0</crs:SplitToningShadowSaturation><crs:SplitToningBalance>0</crs:SplitToningBalance><crs:SplitToningHighlightHue>0</crs:SplitToningHighlightHue><crs:SplitToningHighlightSaturation>0</crs:SplitToningHighlightSaturation><crs:VignetteAmount>0</crs:VignetteAmount><crs:VignetteMidpoint>+50</crs:VignetteMidpoint><crs:LensManualDistortionAmount>0</crs:LensManualDistortionAmount><crs:LensProfileName/><crs:LensProfileEnable>0</crs:LensProfileEnable><crs:LensProfileDistortionScale>+100</crs:LensProfileDistortionScale><crs:LensProfileChromaticAberrationScale>+100</crs:LensProfileChromaticAberrationScale><crs:LensProfileVignettingScale>+100</crs:LensProfileVignettingScale><crs:LensManualChromaticRed>0</crs:LensManualChromaticRed><crs:LensManualChromaticBlue>0</crs:LensManualChromaticBlue><crs:PerspectiveScale>+100</crs:PerspectiveScale><crs:PerspectiveHorizontal>0</crs:PerspectiveHorizontal><crs:PerspectiveVertical>0</crs:PerspectiveVertical><crs:SharpenRadius>+1.0</crs:SharpenRadius><crs:GrainAmount>0</crs:GrainAmount><crs:GrainSize>+25</crs:GrainSize><crs:Dehaze>0</crs:Dehaze><crs:SharpenDetail>+25</crs:SharpenDetail>" +
                "<crs:SaturationAdjustmentRed>0</crs:SaturationAdjustmentRed>" +
                "<crs:HueAdjustmentRed>0</crs:HueAdjustmentRed>" +
                "<crs:SaturationAdjustmentOrange>0</crs:SaturationAdjustmentOrange>" +
                "<crs:HueAdjustmentOrange>0</crs:HueAdjustmentOrange>" +
                "<crs:SaturationAdjustmentYellow>+6</crs:SaturationAdjustmentYellow>" +
                "<crs:HueAdjustmentYellow>0</crs:HueAdjustmentYellow>" +
                "<crs:SaturationAdjustmentGreen>+11</crs:SaturationAdjustmentGreen>" +
                "<crs:HueAdjustmentGreen>+4</crs:HueAdjustmentGreen>" +
                "<crs:SaturationAdjustmentAqua>+11</crs:SaturationAdjustmentAqua>" +
                "<crs:HueAdjustmentAqua>0</crs:HueAdjustmentAqua>" +
                "<crs:SaturationAdjustmentBlue>+22</crs:SaturationAdjustmentBlue>" +
                "<crs:HueAdjustmentBlue>+2</crs:HueAdjustmentBlue>" +
                "<crs:SaturationAdjustmentPurple>0</crs:SaturationAdjustmentPurple>" +
                "<crs:HueAdjustmentPurple>0</crs:HueAdjustmentPurple>" +
                "<crs:SaturationAdjustmentMagenta>0</crs:SaturationAdjustmentMagenta>" +
                "<crs:HueAdjustmentMagenta>0</crs:HueAdjustmentMagenta>" +
                "<photomate:TemplateCrop>0</photomate:TemplateCrop><photomate:TemplateWhitebalance>0</photomate:TemplateWhitebalance><photomate:TemplateCommon>0</photomate:TemplateCommon><photomate:TemplateDetails>0</photomate:TemplateDetails><photomate:TemplateLens>0</photomate:TemplateLens><photomate:TemplateColorAdjustment>1</photomate:TemplateColorAdjustment><photomate:TemplateEffects>0</photomate:TemplateEffects><photomate:TemplateSplitToning>0</photomate:TemplateSplitToning><photomate:TemplateCurves>1</photomate:TemplateCurves><photomate:TemplateLayers>0</photomate:TemplateLayers><photomate:TemplateRedEyes>0</photomate:TemplateRedEyes></rdf:Description><rdf:Description xmlns:photomate=\"http://photo-mate.de/xmp\">" +
                "      <photomate:AutomaticChromaticAberrationCorrection>0</photomate:AutomaticChromaticAberrationCorrection>" +
                "<photomate:LuminanceMode>0</photomate:LuminanceMode>" +
                "<photomate:InvertColors>0</photomate:InvertColors>" +
                "<photomate:ColorMappingRed>0</photomate:ColorMappingRed>" +
                "<photomate:ColorMappingGreen>+1</photomate:ColorMappingGreen>" +
                "<photomate:ColorMappingBlue>+2</photomate:ColorMappingBlue>" +
                "<photomate:CurvesRGB>0.0;1.0;0.25096956;0.7745716;0.574284;0.41582662;1.0;0.0</photomate:CurvesRGB>" +
                "<photomate:CurvesRed>0.0;1.0;1.0;0.0</photomate:CurvesRed>" +
                "<photomate:CurvesGreen>0.0;1.0;1.0;0.0</photomate:CurvesGreen>" +
                "<photomate:CurvesBlue>0.0;1.0;1.0;0.0</photomate:CurvesBlue>" +
                "<photomate:CurvesSaturation>0.0;1.0;0.23008652;0.7295867;1.0;0.0</photomate:CurvesSaturation>" +
                "<photomate:RedEyePoints/>" +
                "<photomate:ProcessVersion>+2</photomate:ProcessVersion>" +
                "</rdf:Description> <rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:CropTop>0.0</crs:CropTop></rdf:Description><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:CropLeft>0.0</crs:CropLeft></rdf:Description><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:CropRight>1.0</crs:CropRight></rdf:Description><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:CropBottom>1.0</crs:CropBottom></rdf:Description><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:CropAngle>0.0</crs:CropAngle></rdf:Description>" +
                "<rdf:Description xmlns:tiff=\"http://ns.adobe.com/tiff/1.0/\"><tiff:Orientation>1</tiff:Orientation></rdf:Description><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:Shadows>+4</crs:Shadows></rdf:Description><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"/><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:Sharpness>+25</crs:Sharpness></rdf:Description><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:ColorNoiseReduction>+50</crs:ColorNoiseReduction></rdf:Description><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"/><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"/><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"/><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"/><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"/><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"/><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"/><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"/><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"/><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"/><rdf:Description xmlns:photomate=\"http://photo-mate.com/xmp\"/><rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"><crs:HighlightRecovery>+16</crs:HighlightRecovery></rdf:Description>" +
                "</rdf:RDF>" +
                "</x:xmpmeta>";
        setXMP(-1, context.getString(R.string.templateLandscape), data, 1);
	}

	/**
	 * Writes one (path, keyword) row per XMP keyword under the unique path; the composite key plus
	 * CONFLICT_REPLACE collapses duplicate keywords, and a null list writes nothing.
	 */
	private void insertKeywords(ExtendedFile f, XMPInterface xmp2) {
		if (xmp2.getKeywords() != null) {
			for (String keyword : xmp2.getKeywords()) {
				ContentValues values = new ContentValues();
				values.put("path", f.getUniquePath());
				values.put("keyword", keyword);
				db.insertWithOnConflict("libraryKeywords", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}

	/**
	 * Deletes first for the same reason as putWatermarkPreference: a NULL name, the default
	 * preference, would not conflict, and replace alone would duplicate it.
	 */
	private void putExportPreference(String name, String json) {
		deleteExportPreference(name);

		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("json", json);
		db.insertWithOnConflict("exportPreferences", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

    /**
     * CREATE TABLE IF NOT EXISTS makes every statement safe to rerun on each open. The tables must
     * exist before the ALTER statements, the raw prune and insertDefaultPresets, which queries
     * exportPreferences.
     */
    private void runCreateTables() {
        db.execSQL("CREATE TABLE IF NOT EXISTS xmp (id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR(64),data TEXT,isDefault INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS network (id INTEGER PRIMARY KEY AUTOINCREMENT,path VARCHAR(64),user VARCHAR(64),password VARCHAR(64),temporary INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS favoritePlacesV2 (ID INTEGER PRIMARY KEY AUTOINCREMENT,folder VARCHAR(256),caption VARCHAR(64),libraryFilter BLOB)");
        // text is the primary key, which is what turns addKeyword into an upsert.
        db.execSQL("CREATE TABLE IF NOT EXISTS keywords (text VARCHAR(256) PRIMARY KEY,insertOn INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS exportPreferences (name VARCHAR(32) PRIMARY KEY,json TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS watermarkPreferences (name VARCHAR(32) PRIMARY KEY,json TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS smartFolders (id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR(128),path VARCHAR(255))");
		// The composite key allows a file in several smart folders but only once per folder.
		db.execSQL("CREATE TABLE IF NOT EXISTS smartFolderEntries (folder INTEGER,path VARCHAR(255),PRIMARY KEY (folder,path))");
		db.execSQL("CREATE TABLE IF NOT EXISTS uriFolders (name VARCHAR(64),uri VARCHAR(255),PRIMARY KEY (uri))");

		// path is the primary key, which makes insertOrThrow fail on re-import in addToLibrary.
		// SQLite does not enforce VARCHAR lengths, so longer strings are stored in full.
		db.execSQL("CREATE TABLE IF NOT EXISTS library (path VARCHAR(255) PRIMARY KEY,name VARCHAR(128)," +
				"source INTEGER," +
				"folder VARCHAR(255),date"
				+ " LONG,"
				+ "filetype VARCHAR(4),size INTEGER,make VARCHAR(16),model VARCHAR(16),camera VARCHAR(16),lensModel VARCHAR(32),longitude VARCHAR(16),latitude VARCHAR(16),aperture"
				+ " NUMERIC,exposure VARCHAR(8),exposureTime VARCHAR(8),label VARCHAR(16),rating NUMERIC,iso NUMERIC,"
				+ "exposureTimeOrder NUMERIC,previewLarge BLOB,previewSmall BLOB,dcrawInfo BLOB," +
				"focal NUMERIC,focal35 NUMERIC,iptcTitle VARCHAR(128),iptcDescription" +
				" VARCHAR(128),orientation INTEGER," +
				"width INTEGER,height INTEGER," +
				"type INTEGER" +
				")");
		db.execSQL("CREATE TABLE IF NOT EXISTS libraryFolders (path TEXT PRIMARY KEY,flags INTEGER)");
		// Composite key, so a keyword is stored once per file.
		db.execSQL("CREATE TABLE IF NOT EXISTS libraryKeywords (path TEXT,keyword VARCHAR(32), PRIMARY KEY (path,keyword))");
		// Raw previews live apart from library rows, so they can be pruned by timestamp without
		// touching metadata.
		db.execSQL("CREATE TABLE IF NOT EXISTS libraryRaw (path TEXT PRIMARY KEY,timestamp INTEGER,previewRaw BLOB)");

        // update older database versions, ignore errors if column already exists
		try { db.execSQL("ALTER TABLE library ADD iptcDescription VARCHAR(128)"); } catch (Throwable t) { }
		try { db.execSQL("ALTER TABLE library ADD iptcTitle VARCHAR(128)"); } catch (Throwable t) { }
		try { db.execSQL("ALTER TABLE library ADD focal NUMERIC"); } catch (Throwable t) { }
		try { db.execSQL("ALTER TABLE library ADD focal35 NUMERIC"); } catch (Throwable t) { }
		try { db.execSQL("ALTER TABLE library ADD source INTEGER"); } catch (Throwable t) { }
		try { db.execSQL("ALTER TABLE library ADD type INTEGER"); } catch (Throwable t) { }
		try { db.execSQL("ALTER TABLE library ADD width INTEGER"); } catch (Throwable t) { }
		try { db.execSQL("ALTER TABLE library ADD height INTEGER"); } catch (Throwable t) { }
		try { db.execSQL("ALTER TABLE library ADD orientation INTEGER"); } catch (Throwable t) { }

        // The (long) cast keeps the product out of int range: 30 days × 86,400,000 = 2,592,000,000
        // exceeds the int maximum of 2,147,483,647. A duration of 7 puts the cutoff 604,800,000 ms
        // before now.
        long time = System.currentTimeMillis() - Preferences.getRawCacheDuration(sp) * (long) CACHE_TIME_DAY;
        // The cutoff is bound as a string; because timestamp has INTEGER affinity, SQLite converts
        // it to a number and compares numerically.
        db.execSQL("DELETE FROM libraryRaw WHERE timestamp < ?", new String[]{time+""});

		// remove old cache files
        deleteCacheFolder();

        // insert default presets
        insertDefaultPresets();

        // insert default templates
		insertDefaultTemplates();
	}
}
