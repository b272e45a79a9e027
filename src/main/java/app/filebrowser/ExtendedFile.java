/*
 * Wraps one storage entry that may be backed by a local java.io.File, a document from a tree grant
 * (FolderResolver), an SMB handle or a bare content Uri, and answers path, name, size, existence
 * and directory queries by checking those backings in a fixed order per method. parsePath and the
 * constructors decide which backing fields are set, and later calls branch on whichever is
 * non-null. Copies and moves funnel into copyFileContents, which streams in 512 KB chunks, reports
 * progress and, for whole-file copies with an SMB side, compares byte counts. Per-instance caches
 * and the shared five-second listCache save provider and network round trips, and invalidateCache
 * must be called after children change.
 */
package app.filebrowser;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.drew.lang.StringUtil;
import com.google.android.gms.internal.ads.r5_2;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.elrelia.component.filesystem.RemoteAccessDeniedException;
import com.elrelia.component.persistence.CacheStore;
import com.tssystems.photomate3.R;

import decoder.ImageDecoder;
import documents.FolderResolver;
import providers.DocumentQueries;
import app.crop.XmpSidecar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import jcifs.smb.SmbFile;

public class ExtendedFile {

	/**
	 * Unit labels indexed by how many times formatSize divided the value by 1024.
	 */
	public static final String[] SIZE_UNITS = new String[] { "Bytes", "KB", "MB", "GB", "TB" };

	/**
	 * Content Uri backing; set alone for Uri-only entries, and set by parsePath to the document's
	 * Uri when a path resolves as a tree Uri.
	 */
	public Uri uri = null;
	public File file = null;

	/**
	 * SMB backing; isSmb is defined by it, and many queries check it before the other backings.
	 */
	public ImageMetadata smbHandle = null;
	/**
	 * User name from the stored credentials; getCacheKey prefixes it to the path, and it is copied
	 * to SMB children and parents.
	 */
	public String credentialKey = null;
	/**
	 * Cached directory answer, null meaning unknown; isDirectory fills it for SMB and document
	 * entries, and listFiles presets it from the listed MIME type.
	 */
	public Boolean directoryFlag = null;
	public Context appContext;
	/**
	 * Set by createTemp; while set, getCanonicalPath reports the source's path, so the temporary
	 * copy compares equal to the file it stands for.
	 */
	public ExtendedFile sourceFile;

	/**
	 * Used only by the document and Uri branches of getLength; listFiles presets it from the
	 * provider's size column.
	 */
	public Long sizeCache = null;

	/**
	 * Consulted by exists for non-SMB entries and preset by listFiles; stillExists and document
	 * deletion clear it.
	 */
	public Boolean existsCache = null;

	/**
	 * Directory listings shared by all instances, keyed by getPath(); invalidateCache removes one
	 * entry.
	 */
	public static final Cache<String, List> listCache;
	/**
	 * Name to FolderResolver map built lazily by findDocumentFile from one listFiles call; null
	 * means not built yet.
	 */
	public HashMap documentCache;

	static {
		CacheBuilder builder = CacheBuilder.newBuilder();
		// Five seconds bounds how long a cached document listing can miss changes made by other
		// writers.
		builder.expireAfterWrite(5L, TimeUnit.SECONDS);
		listCache = builder.build();
		Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Makes a "~pm"-prefixed temp file in the app's external files directory carrying the source's
	 * extension, so decoders that go by extension still recognise it; with a null source
	 * File.createTempFile picks ".tmp". If creation throws, the returned entry has a null file.
	 */
	static public ExtendedFile createTemp(Context c, ExtendedFile file) {
		File extDir = c.getExternalFilesDir(null);
		try {
			extDir = File.createTempFile("~pm", file != null ? "." + file.getExtension() : null, extDir);
		} catch (IOException e) {
			e.printStackTrace();
			extDir = null;
		}

		ExtendedFile r = new ExtendedFile(c, extDir);
		r.sourceFile = file;
		return r;
	}

	/**
	 * Prefers a document Uri, falls back to the raw uri when there is no local file, and otherwise
	 * asks FileProvider for a shareable Uri. getDocumentFile can find or even create the entry
	 * through a saved tree grant, and it runs again for the return value.
	 */
	public final Uri getUri() {
		if (getDocumentFile(isDirectory()) != null) {
			return getDocumentFile(isDirectory()).getUri();
		} else if (file == null) {
			return uri;
		} else {
			return FileProvider.d(appContext, file);
		}
	}

	/**
	 * Used by equals. For local files only the parent is canonicalised, so a symbolic link as the
	 * last name component keeps its own name; if "/sdcard" links to "/storage/emulated/0",
	 * "/sdcard/a.jpg" yields "/storage/emulated/0/a.jpg".
	 */
	public final String getCanonicalPath() {
		if (sourceFile != null) {
			return sourceFile.getCanonicalPath();
		}

		if (documentFile != null) {
			return documentFile.getUri().toString();
		} else if (uri != null) {
			return uri.toString();
		} else if (file == null) {
			return toString();
		} else if (file.getParent() != null) {
			try {
				return new File(file.getParentFile().getCanonicalFile(), file.getName()).toString();
			} catch (IOException e) {
				return file.toString();
			}
		} else {
			return file.toString();
		}
	}

	public final String getMimeType() {
		try {
			if (getExtension().toLowerCase().equals("ogg")) {
				return "audio/ogg";
			}
			String mime = URLConnection.guessContentTypeFromName(getName());
			if (mime == null) {
				return "*/*";
			}

			return mime;
		} catch (Throwable e) {
			return "*/*";
		}
	}

	public final boolean isSmb() {
		return smbHandle != null;
	}

	public final boolean isLocal() {
		return !isSmb();
	}

	public final boolean isImageFile() {
		String ext = getExtension();
		// Compares the lowercased extension, so ImageDecoder.imageExtensions must hold lowercase
		// entries for any match.
		return Arrays.asList(ImageDecoder.imageExtensions).contains(ext.toLowerCase());
	}

	public final boolean isUriOnly() {
		// openOutputStream2 checks this to write through the content resolver when nothing else
		// backs the entry.
		return file == null && documentFile == null && smbHandle == null && uri != null;
	}

	public final long getLength() {
		// SMB errors report length 0 rather than throwing.
		if (smbHandle != null) {
			try {
				return smbHandle.length();
			} catch (Throwable ignored) {
			}
			
			return 0;
		} else if (documentFile != null) {
			if (sizeCache != null) {
				return sizeCache;
			}

			// Document length is asked once and then served from sizeCache.
			return sizeCache = documentFile.length();
		} else if (uri != null) {
			if (sizeCache != null) {
				return sizeCache;
			}

			// For Uri entries the size is the opened stream's available() count; it is cached, and
			// an IOException is rethrown wrapped in a RuntimeException.
			try {
				InputStream stream = openInputStream2();
				sizeCache = (long) stream.available();
				stream.close();
				return sizeCache;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		} else {
			return file.length();
		}
	}

	/**
	 * A null path yields null instead of an empty entry.
	 */
	static public ExtendedFile fromPath(Context c, String path) {
		if (path == null)
			return null;
		return new ExtendedFile(c, path);
	}

	// human-readable size such as "1.5 MB"
	public static String formatSize(long size) {
		// Divides while the value exceeds 1024: 1536 becomes 1.5 and "1.5 KB", while exactly 1024
		// stays "1,024 Bytes" because the comparison is strict and the number format groups
		// digits.
		double value = size;
		int unit = 0;
		for (; unit < 5 && value > 1024.0; value /= 1024.0, unit++) {
		}

		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(2);
		return format.format(value) + " " + SIZE_UNITS[unit];
	}

	/**
	 * Shortens paths of five or more slash-separated parts to their first three parts and the last
	 * one: "/storage/emulated/0/DCIM/a.jpg" splits into six parts starting with an empty one and
	 * becomes "/storage/emulated/.../a.jpg". The recycle folder shows its localized name instead.
	 */
	public final String getShortPath() {
		String path = getFullPath();
		if (path == null) {
			return null;
		} else if (isRecycle() && appContext != null) {
			return appContext.getString(R.string.recycleFolder);
		}

		String[] parts = path.split("/");
		if (parts.length >= 5) {
			if (path.startsWith("smb://")) {
				parts = path.substring("smb://".length()).split("/");
				if (parts.length >= 3) {
					return "smb://" + parts[0] + "/.../" + parts[parts.length - 1];
				}
			} else {
				return parts[0] + "/" + parts[1] + "/" + parts[2] + "/.../" + parts[parts.length - 1];
			}
		}

		return path;
	}

	/**
	 * Unlike toString, uri is checked before documentFile, so entries from parsePath report the
	 * Uri's path part while listed document children, which have no uri, report the full document
	 * Uri. listCache and isSameFile key on this string.
	 */
	public final String getPath() {
		if (smbHandle != null) {
			return smbHandle.smbFile.getPath();
		} else if (uri != null) {
			return uri.getPath();
		} else if (documentFile != null) {
			return documentFile.getUri().toString();
		} else if (file == null) {
			return null;
		} else {
			return file.getAbsolutePath();
		}
	}

	/**
	 * For documents, joins the names along the FolderResolver parent chain root-first, e.g.
	 * "Card", "DCIM", "a.jpg" gives "Card/DCIM/a.jpg"; a level without a name contributes an empty
	 * segment.
	 */
	public final String getFullPath() {
		if (documentFile == null) {
			return getPath();
		} else {
			ArrayList<String> parts = new ArrayList<String>();
			FolderResolver doc = documentFile;

			while (doc != null) {
				parts.add(doc.getName() == null ? "" : doc.getName());
				doc = doc.parent;
			}

			Collections.reverse(parts);

			return StringUtil.join(parts, "/");
		}
	}

	/**
	 * Two non-SMB sides only need the copy flag, and if deleting the source then fails the fresh
	 * copy is deleted so the file is not left twice. With an SMB side the source is deleted only
	 * when both the copy and the byte-count validation succeed.
	 */
	public final boolean copyThenDelete(ExtendedFile pathTo, StorageUtils storageReporter, boolean overwrite) {
		boolean success;

		if (!isSmb() && !pathTo.isSmb()) {
			success = copyFile(null, this, pathTo, -1, storageReporter);

			if (success) {
				success = delete();
				if (!success) {
					pathTo.delete();
				}
			}
		} else {
			FlagPair result = copyFileContents(null, this, pathTo, -1, false, storageReporter, overwrite);
			success = result.first && result.second;
			if (success) {
				success = delete();
			}
		}

		return success;
	}

	/**
	 * Plain files ask the filesystem on every call, documents cache the answer, and Uri-only
	 * entries always report false.
	 */
	public final boolean isDirectory() {
		boolean isDirectoryReal = false;
		if (smbHandle != null) {
			if (directoryFlag == null && smbHandle != null) {
				try {
					// Cached SMB info avoids a network call; on failure the flag stays null, this
					// call reports false and the next call retries.
					if (smbHandle.hasCachedInfo()) {
						directoryFlag = smbHandle.cachedInfo.directory;
					} else {
						smbHandle.beginOperation("isDirectory");
						directoryFlag = smbHandle.smbFile.isDirectory();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			if (directoryFlag != null && directoryFlag) {
				isDirectoryReal = true;
			}
		} else if (documentFile != null) {
			if (directoryFlag != null) {
				return directoryFlag;
			} else {
				return directoryFlag = documentFile.isDirectory();
			}
		} else if (file != null) {
			return file.isDirectory();
		}

		return isDirectoryReal;
	}

	public final boolean isFile() {
		// Everything that is not a directory counts, including missing entries.
		return !isDirectory();
	}

	/**
	 * Document names come from displayName or the provider and are cached in displayName; if the
	 * provider gives null, the later branches decide.
	 */
	public final String getName() {
		if (smbHandle != null) {
			try {
				return smbHandle.getName();
			} catch (Throwable ignored) {
			}

			return "";
		} else if (documentFile != null) {
			if (displayName != null) {
				return displayName;
			}

			if ((displayName = documentFile.getName()) != null) {
				return displayName;
			}
		}

		if (file != null) {
			String name = file.getName();
			// The virtual folders "library", "mediastore" and "recycle" that parsePath leaves as
			// plain Files get localized names, with English text when there is no context.
			if (name.equals("library")) {
				if (appContext != null) {
					return appContext.getString(R.string.library);
				} else {
					return "Photo Mate Library";
				}
			} else if (name.equals("mediastore")) {
				if (appContext != null) {
					return appContext.getString(R.string.mediaStore);
				} else {
					return "Device library";
				}
			} else if (name.equals("recycle")) {
				if (appContext != null) {
					return appContext.getString(R.string.recycleFolder);
				} else {
					return "Recycle";
				}
			}

			return name;
		} else if (displayName != null) {
			return displayName;
		} else if (uri != null) {
			// Uri entries use the last segment of the URL-decoded Uri string.
			String[] parts = URLDecoder.decode(uri.toString()).split("/");
			return parts[parts.length - 1];
		} else {
			return toString();
		}
	}

	/**
	 * Strips the extension and its dot: "a.b.jpg" gives "a.b". For "README" getExtension returns
	 * the whole name, the substring end becomes -1, the exception is caught and "README" comes
	 * back unchanged.
	 */
	public final String getBaseName() {
		try {
			String name = getName();
			String ext = getExtension();
			return name.substring(0, getName().length() - ext.length() - 1);
		} catch (Throwable e) {
			return getName();
		}
	}

	public final boolean isLibrary() {
		// Matches only when the whole File path is exactly the virtual name that parsePath leaves
		// unresolved.
		return file != null && file.toString().equals("library");
	}

	public final boolean isMediaStore() {
		return file != null && file.toString().equals("mediastore");
	}

	public final boolean isRecycle() {
		return file != null && file.toString().equals("recycle");
	}

	/**
	 * Whole or partial copy that ignores the validation flag, never copies sidecars and never
	 * checks an existing SMB destination, since overwrite is passed as true... (passed as false:
	 * an existing SMB destination makes it fail).
	 */
	public static boolean copyFile(Context context, ExtendedFile from, ExtendedFile dest, int maxSize, StorageUtils st) {
		return copyFileContents(context, from, dest, maxSize, false, st, false).first;
	}

	/**
	 * @return pair.first represents whether copied successfully is.
	 * pair.second represents whether validated
	 * */
	public static FlagPair copyFileContents(Context context, ExtendedFile from, ExtendedFile dest, int maxSize, boolean copySiblings, StorageUtils st, boolean overwrite) {
		InputStream in = null;
		OutputStream out = null;

		try {
			// Equal getPath strings abort before any stream opens, because opening the destination
			// for writing could truncate the very data being read.
			if (from.isSameFile(dest)) {
				return new FlagPair(false, false);
			}

			// Only an existing SMB destination is protected here; a local or document destination
			// is overwritten whatever the flag says.
			if (!overwrite && dest.isSmb() && dest.exists()) {
				return new FlagPair(false, false);
			}

			boolean hasRemoteFile = (from.isSmb() || dest.isSmb());
			// maxSize -1 means the whole file; any other value is a byte limit checked after each
			// written chunk, so maxSize 1000 still writes the first read, up to 524288 bytes.
			boolean wholeFile = (maxSize == -1);

			// Source length is only determined for whole-file copies involving a remote side
			long knownSourceSize = -1;
			// The source size is known only for SMB sources and plain local files; document or Uri
			// sources leave -1, which later keeps validation false.
			if (hasRemoteFile && wholeFile) {
				try {
					if (from.smbHandle != null) {
						knownSourceSize = from.smbHandle.length();
					} else if (from.file != null && from.documentFile == null) {
						knownSourceSize = from.file.length();
					}
				} catch (Throwable ignored) {
				}
			}

			in = new BufferedInputStream(from.openInputStream2(), 512 * 1024);
			// An SMB destination receives a VerifiedUploadStream that ends only through commit2 or
			// discard; it is not wrapped in a buffer, unlike other streams.
			if (dest.smbHandle != null) {
				Pattern tempPattern = SafeReplace.tempNamePattern;
				out = new VerifiedUploadStream(dest.smbHandle, overwrite);
			} else {
				out = dest.openOutputStream2();
			}

			if (out instanceof VerifiedUploadStream) {
				// The upload stream gets the expected size only when it is known.
				if (knownSourceSize >= 0) {
					((VerifiedUploadStream) out).expectedSize = knownSourceSize;
				}
			} else {
				out = new BufferedOutputStream(out, 512 * 1024);
			}

			int read;
			byte[] buffer = new byte[512 * 1024];
			long total = 0;

			long maxLength;
			// The progress total prefers the known size, else getLength, which for Uri entries
			// opens an extra stream.
			if (knownSourceSize >= 0) {
				maxLength = knownSourceSize;
			} else {
				maxLength = from.getLength();
			}

			if (st != null) {
				st.reportSize(0, maxLength);
			}

			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);

				total += read;
				if (!wholeFile && total >= maxSize) {
					break;
				}

				if (st != null) {
					st.reportSize(total, maxLength);
				}
			}

			in.close();
			in = null;

			out.flush();

			// The upload is committed instead of closed; out is nulled afterwards so the finally
			// block cannot discard a committed upload.
			if (out instanceof VerifiedUploadStream) {
				((VerifiedUploadStream) out).commit2();
			} else {
				out.close();
			}
			out = null;

			boolean validationResult = false;
			// Validate whole-file copies with a remote side by comparing the byte count with the known lengths
			if (hasRemoteFile && wholeFile) {
				// A count mismatch fails the whole result even though data was written: a
				// 5,000,000-byte SMB source that delivers 4,999,000 bytes returns (false, false).
				if (knownSourceSize >= 0 && total != knownSourceSize) {
					return new FlagPair(false, false);
				}

				if (dest.isSmb()) {
					// For an SMB destination the match against the known source size is the whole
					// check, so validation depends only on that size being known.
					validationResult = knownSourceSize >= 0;
				} else {
					long destLength = -1;
					try {
						if (dest.smbHandle != null) {
							destLength = dest.smbHandle.length();
						} else if (dest.documentFile != null) {
							destLength = dest.documentFile.length();
						} else if (dest.file != null) {
							destLength = dest.file.length();
						}
					} catch (Throwable ignored) {
					}

					// A local destination whose length differs from the bytes written fails; an
					// unreadable length (-1) leaves validation false without failing the copy.
					if (destLength >= 0 && destLength != total) {
						return new FlagPair(false, false);
					}

					validationResult = knownSourceSize >= 0 && destLength == total;
				}
			}

			// A grouped image also copies its original to the matching sibling name at the
			// destination; that nested result does not affect the return value.
			if (from instanceof GroupedImageFile) {
				Log.d("file", "copy ImageFile grouped");
				ExtendedFile.copyFileContents(context, ((GroupedImageFile) from).original, ((GroupedImageFile) from).siblingFile(dest), -1, false, null, overwrite);
			}

			// Sidecars are copied only on request and with a context; their result is ignored too.
			if (copySiblings && context != null) {
				ExtendedFile.copyFileContents(context, XmpSidecar.findSidecar(context, from), XmpSidecar.findSidecar(context, dest), -1, false, null, overwrite);
			}

			return new FlagPair(true, validationResult);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Anything still open here means the copy did not finish: an upload is discarded so no
			// partial remote file is committed, and other streams are closed quietly.
			if (out != null) {
				if (out instanceof VerifiedUploadStream) {
					((VerifiedUploadStream) out).discard();
				} else {
					try {
						out.close();
					} catch (Throwable ignored) {}
				}
			}

			if (in != null) {
				try {
					in.close();
				} catch (Throwable ignored) {}
			}
		}

		return new FlagPair(false, false);
	}

	/**
	 * SMB entries are skipped entirely. Children are deleted depth-first before the directory
	 * itself, and a null listing still lets the directory delete be tried; all results are
	 * ignored.
	 */
	public static void deleteRecursive(ExtendedFile fileOrDirectory) {
		if (fileOrDirectory == null || fileOrDirectory.isSmb()) {
			return;
		} else if (fileOrDirectory.isFile()) {
			fileOrDirectory.delete();
			return;
		}

		List<ExtendedFile> list = fileOrDirectory.listFiles();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ExtendedFile child = list.get(i);
				deleteRecursive(child);
			}
		}

		fileOrDirectory.delete();
	}

	/**
	 * Tries backings in order: SMB, local File, document, then treats an already missing local
	 * file as deleted, and finally reaches the file through the saved tree grant.
	 */
	public boolean delete() {
		if (smbHandle != null) {
			try {
				smbHandle.delete();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		} else if (file != null && file.delete()) {
			return true;
		} else if (documentFile != null) {
			// The parent's listing and this entry's existence answer are dropped before the delete
			// so later lookups do not return the removed document.
			getParentFile().invalidateCache();
			existsCache = null;
			return documentFile.delete();
		} else if (file != null && !file.exists()) {
			return true;
		} else if (getDocumentFile(isDirectory()) != null) {
			Log.d("file", "deleting via android");
			return getDocumentFile(isDirectory()).delete();
		} else {
			return false;
		}
	}

	/**
	 * True only for two SMB entries on the same server and share, compared case-insensitively; a
	 * null server or share on this side counts as different.
	 */
	private boolean isRemoteEquals(ExtendedFile file) {
		if (smbHandle != null && file.smbHandle != null) {
			SmbFile from = smbHandle.smbFile;
			SmbFile to = file.smbHandle.smbFile;

			String server = from.getServer();
			String testValue = to.getServer();

			if (server == null || !server.equalsIgnoreCase(testValue)) {
				return false;
			}

			server = from.getShare();
			testValue = to.getShare();

			return !(server == null || !server.equalsIgnoreCase(testValue));
		} else {
			return false;
		}
	}

	/**
	 * Move without progress, sidecars or overwrite.
	 */
	public boolean moveTo(ExtendedFile dest) {
		return moveToWithOptions(dest, null, appContext, false, false);
	}

	/**
	 * Fails when both sides share a path or the source is missing. Non-SMB moves try a document
	 * rename or move, then File.renameTo, and fall back to copyThenDelete; SMB moves try a
	 * server-side move and otherwise copy.
	 */
	public boolean moveToWithOptions(ExtendedFile to, StorageUtils st, Context context, boolean moveSiblings, boolean overwrite) {
		if (isSameFile(to) || !exists()) {
			return false;
		}

		if (!isSmb() && !to.isSmb()) {
			ExtendedFile fromSibling = null;
			ExtendedFile toSibling = null;

			// Here the sidecar is moved before the main file, whatever the main move later
			// returns.
			if (moveSiblings && context != null) {
				fromSibling = XmpSidecar.findSidecar(context, this);
				toSibling = XmpSidecar.findSidecar(context, to);
				if (fromSibling != null && toSibling != null && fromSibling.exists()) {
					fromSibling.moveTo(toSibling);
				}
			}

			if (documentFile != null && to.getParentFile() != null && to.getParentFile().documentFile != null) {
				try {
					FolderResolver fromParent = documentFile.parent;
					if (fromParent == null) fromParent = getParentFile().documentFile;

					// Same parent Uri means a rename to the target name is the whole move.
					if (fromParent.getUri().equals(to.getParentFile().documentFile.getUri())) {
						return documentFile.renameTo(to.getName());
					} else {
						Uri uri;
						try {
							uri = DocumentsContract.moveDocument(
									context.getContentResolver(),
									documentFile.getUri(),
									fromParent.getUri(),
									to.getParentFile().documentFile.getUri()
							);
						} catch (IllegalStateException e) {
							// When moveDocument throws IllegalStateException, the source is
							// renamed in place to the target name and then copied and deleted; a
							// rename that throws UnsupportedOperationException is retried through
							// DocumentsContract.renameDocument and the returned Uri is adopted.
							try {
								documentFile.renameTo(to.getName());
							} catch (UnsupportedOperationException unsupported) {
								Uri renamed = DocumentsContract.renameDocument(
										appContext.getContentResolver(),
										documentFile.getUri(), to.getName());
								if (renamed != null)
									documentFile.uri = renamed;
							}

							if (parent != null) {
								parent.invalidateCache();
							}

							return copyThenDelete(to, st, false);
						}

						// A non-null Uri from the provider is the only success signal.
						return uri != null;
					}
				} catch (FileNotFoundException e) {
					// The failure is logged and control falls to copyThenDelete below.
					Log.d("ExtendedFile", "move failed " + e);
				}
			} else if (file != null && to.file != null && file.renameTo(to.file)) {
				return true;
			}

			return copyThenDelete(to, st, false);
		} else {
			if (!overwrite && to.isSmb() && to.exists()) {
				return false;
			}

			ExtendedFile fromSibling = null;
			ExtendedFile toSibling = null;

			// Sidecars are resolved here but moved only after the main file has moved.
			if (moveSiblings && context != null) {
				fromSibling = XmpSidecar.findSidecar(context, this);
				toSibling = XmpSidecar.findSidecar(context, to);
			}

			boolean successful = false;
			boolean copyNeeded = true;

			// Both files on the same server and share: move on the server instead of copying
			if (smbHandle != null && to.smbHandle != null) {
				if (isRemoteEquals(to)) {
					try {
						Pattern tempPattern = SafeReplace.tempNamePattern;

						// Overwriting uses replaceFile, otherwise moveTo; both receive the source
						// length.
						if (overwrite) {
							SafeReplace.replaceFile(smbHandle, to.smbHandle, smbHandle.length());
						} else {
							SafeReplace.moveTo(smbHandle, to.smbHandle, smbHandle.length());
						}

						// the destination's cached directory flag is stale now
						to.directoryFlag = null;

						successful = true;
						copyNeeded = false;
					} catch (Throwable e) {
						e.printStackTrace();

						// no copy fallback when the source is gone or the destination must not be overwritten
						if (!exists() || (!overwrite && to.exists())) {
							copyNeeded = false;
						}
					}
				}
			}

			if (copyNeeded) {
				successful = copyThenDelete(to, st, overwrite);
			}

			// The sidecar is moved without its own sidecars, passing the same overwrite choice.
			if (successful && fromSibling != null && toSibling != null && !fromSibling.isSameFile(toSibling) && fromSibling.exists()) {
				fromSibling.moveToWithOptions(toSibling, null, context, false, overwrite);
			}

			return successful;
		}
	}

	/**
	 * Compares only getPath strings, so two entries match only when their selected backings
	 * produce identical path text.
	 */
	public final boolean isSameFile(ExtendedFile otherFile) {
		if (otherFile == null) {
			return false;
		}

		return getPath().equals(otherFile.getPath());
	}

	/** Asks the storage again whether the file exists, dropping a cached answer. */
	public final boolean stillExists() {
		existsCache = null;
		return exists();
	}

	/**
	 * SMB existence is queried every time, with errors reported as false; for other backings a
	 * cached answer wins.
	 */
	public final boolean exists() {
		if (smbHandle != null) {
			try {
				return smbHandle.exists();
			} catch (Throwable ignored) {
			}

			return false;
		} else if (existsCache != null) {
			return existsCache;
		} else {
			FolderResolver d = documentFile;
			// A child built by name under a document parent resolves its document lazily through
			// the parent's name map.
			if (d == null && parent != null && parent.documentFile != null && displayName != null) {
				d = documentFile = parent.findDocumentFile(displayName);
			}

			if (d != null) {
				return documentFile.exists();
			} else if (file != null) {
				return file.exists();
			} else if (uri != null) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * An unparsable URL leaves the entry untouched. saveCredentials runs before getCredentials so
	 * credentials saved from this URL are found by the lookup. Any failure is logged and leaves
	 * smbHandle null, so the entry does not count as SMB.
	 */
	public final void openSmb(Context appContext, String url) {
		com.google.android.gms.internal.consent_sdk.n_2 parts;
		if ((parts = StorageUtils.parseSmbUrl(url)) == null) {
			return;
		} else {
			try {
				CacheStore.initialize(appContext);

				final boolean haveCredentials = parts.b != null;
				if (haveCredentials) {
					StorageUtils.saveCredentials(parts);
				}

				Credentials credentials = StorageUtils.getCredentials(url);
				credentialKey = credentials.user;

				SmbFile handle = new SmbFile(parts.a, StorageUtils.createAuthContext(credentials.user, credentials.password));
				this.smbHandle = new ImageMetadata(handle, null);
			} catch (Throwable e) {
				StorageUtils.logError("open " + parts.a, e);
			}
		}
	}

	public final void parsePath(Context c, String path) {
		appContext = c;

		if (path.startsWith("smbUser://")) {
			openSmb(c, path);
			return;
		}

		path = path.replace(":/", "://").replace(":///", "://");

		if (path.startsWith("file://")) {
			Uri uri = Uri.parse(path);
			// File Uris are reduced to their decoded path, so "%20" becomes a space.
			path = uri.getEncodedPath();
			try {
				path = URLDecoder.decode(path, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (path.startsWith("smb://")) {
			openSmb(c, path);
		} else {
			this.file = new File(path);

			// Non-virtual paths are also tried as tree Uris; errors here are only logged.
			if (!path.equals("library") && !path.equals("recycle") && !path.equals("mediastore")) {
				try {
					Uri uri = Uri.parse(path);
					documentFile = FolderResolver.fromTreeUri(appContext, uri);
					this.uri = documentFile.uri;

					final List<String> segments = uri.getPathSegments();
					String lastSegment = segments.get(segments.size() - 1);
					// Takes the text after the last slash in the decoded last segment, e.g.
					// "primary:DCIM/a.jpg" gives "a.jpg"; a slash at position 0 is ignored.
					if (lastSegment.lastIndexOf("/") > 0) {
						displayName = lastSegment.substring(lastSegment.lastIndexOf("/") + 1);
					}
				} catch (Throwable e) {
					Log.d("DocumentFile", e.toString());
				}
			}
		}
	}

	@Override
	public final boolean equals(Object o) {
		if (o instanceof ExtendedFile) {
			ExtendedFile otherFile = (ExtendedFile) o;
			return getCanonicalPath().equals(otherFile.getCanonicalPath());
		} else if (o instanceof String) {
			ExtendedFile otherFile = fromPath(appContext, (String) o);
			return getCanonicalPath().equals(otherFile.getCanonicalPath());
		} else {
			return super.equals(o);
		}
	}

	@Override
	public final String toString() {
		if (smbHandle != null) {
			return smbHandle.smbFile.getPath();
		} else if (documentFile != null) {
			return documentFile.getUri().toString();
		} else if (file != null) {
			return file.toString();
		} else if (uri != null) {
			return uri.toString();
		} else {
			return "";
		}
	}

	/**
	 * Returns the text after the last dot; a name without a dot returns the whole name, and "a."
	 * gives "a" because split drops trailing empty strings.
	 */
	public final String getExtension() {
		String textName = getName();

		String[] parts = textName.split("\\.");
		return parts[parts.length - 1];
	}

	public final InputStream openInputStream2() {
		try {
			if (smbHandle != null) {
				smbHandle.beginOperation("openRead");
				// SMB reads get a 16 KB buffer on top of the wrapped stream.
				InputStream stream = new r5_2(smbHandle, smbHandle.smbFile.getInputStream());
				return new BufferedInputStream(stream, 16384);
			} else if (documentFile != null) {
				try {
					return appContext.getContentResolver().openInputStream(documentFile.getUri());
				} catch (Throwable e) {
					throw new IOException(e);
				}
			} else if (file != null) {
				return new FileInputStream(file);
			} else if (uri != null) {
				return appContext.getContentResolver().openInputStream(uri);
			} else {
				throw new IOException("Undefined state for file " + this);
			}
		} catch (Throwable e) {
			// Checked exceptions, IOException included, leave this method unchecked, so callers
			// see them without a throws clause.
			throw sneakyThrow(e);
		}
	}

	/**
	 * SMB writes return a VerifiedUploadStream that the caller must finish with commit2 or
	 * discard. Otherwise a FileOutputStream is tried; when that fails, Uri-only entries write
	 * through the content resolver and document entries are deleted and recreated under
	 * displayName in the parent so the new content replaces the old.
	 */
	public final OutputStream openOutputStream2() throws IOException {
		Log.d("file", "outputStream open " + getName());

		if (smbHandle != null) {
			Pattern tempPattern = SafeReplace.tempNamePattern;
			return new VerifiedUploadStream(smbHandle, true);
		}

		try {
			return new FileOutputStream(file);
		} catch (Throwable plainOutputStream) {
			if (isUriOnly()) {
				return appContext.getContentResolver().openOutputStream(uri);
			}

			if (getDocumentFile(false) == null) {
				throw new IOException(plainOutputStream);
			} else {
				FolderResolver doc = documentFile;
				// Sets this entry's parent field as a side effect.
				parent = getParentFile();
				if (parent != null) {
					doc.delete();
					// The parent's listing is dropped before createFile so the removed and new
					// documents are not served from cache.
					parent.invalidateCache();
					FolderResolver created = parent.documentFile.createFile(displayName);
					if (created != null) {
						documentFile = created;
						return appContext.getContentResolver().openOutputStream(created.getUri());
					} else {
						throw new IOException("Could not generate new documentFile for " + doc);
					}
				} else {
					throw new IOException("Could not find parent for " + doc);
				}
			}
		}
	}

	/**
	 * SMB: clears accessDenied, lists, drops stale temporary names relative to now, and returns
	 * null with accessDenied set when the server refuses. Documents: one provider query per five
	 * seconds per path. Local: null when File.listFiles gives null.
	 */
	public final List<ExtendedFile> listFiles() {
		if (smbHandle != null) {
			accessDenied = false;

			try {
				return wrapSmbFiles(SafeReplace.removeStaleTemps(smbHandle.listFiles(), System.currentTimeMillis()));
			} catch (RemoteAccessDeniedException e) {
				accessDenied = true;
			} catch (Throwable e) {
				e.printStackTrace();
			}

			return null;
		} else {
			Log.d("file", file == null ? "null" : file.toString());
			Log.d("document", documentFile == null ? "null" : documentFile.toString());

			if (documentFile != null) {
				Log.d("ExtendedFile", "list document files " + documentFile.getUri() + " start");

				Context c = appContext;
				// A cached listing is returned as the same list object for the cache lifetime.
				List list = listCache.getIfPresent(getPath());
				if (list == null) {
					ContentResolver resolver = c.getContentResolver();
					Uri storageUri = documentFile != null ? documentFile.getUri() : uri;
					final Uri uri = DocumentsContract.buildChildDocumentsUriUsingTree(storageUri, DocumentsContract.getDocumentId(documentFile != null ? documentFile.getUri() : this.uri));
					list = new ArrayList<>();

					Cursor cursor = null;

					try {
						cursor = resolver.query(uri, new String[]{
								DocumentsContract.Document.COLUMN_DOCUMENT_ID,
								DocumentsContract.Document.COLUMN_DISPLAY_NAME,
								DocumentsContract.Document.COLUMN_MIME_TYPE,
								DocumentsContract.Document.COLUMN_SIZE}, null, null, null);

						while (cursor.moveToNext()) {
							final long size = cursor.getLong(3);
							final String mimeType = cursor.getString(2);
							final String name = cursor.getString(1);

							final String documentId = cursor.getString(0);
							Uri documentUri = DocumentsContract
									.buildDocumentUriUsingTree(documentFile != null ? documentFile.getUri() : this.uri, documentId);

							FolderResolver document = new FolderResolver(null);
							document.context = c;
							document.uri = documentUri;

							// Presetting name, size, directory flag and existence lets later
							// queries on the child avoid another provider call.
							ExtendedFile f = new ExtendedFile(document, this, c);
							f.displayName = name;
							f.sizeCache = size;
							f.directoryFlag = DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType);
							f.existsCache = documentId != null;
							list.add(f);
						}
					} catch (Exception e) {
						// A failed query still caches whatever rows were read, possibly none.
						Log.w("DocumentUtils", "Failed query: " + e);
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}

					listCache.put(getPath(), list);
				}

				Log.d("ExtendedFile", "list document files " + documentFile.getUri() + " done");
				return (List<ExtendedFile>) list;
			} else {
				File[] list = file.listFiles();
				if (list == null) {
					return null;
				}

				ArrayList<ExtendedFile> result = new ArrayList<ExtendedFile>();

				for (File file : list) {
					// Local children go through the child constructor, which runs parsePath for
					// each.
					result.add(new ExtendedFile(this, file.getName()));
				}

				return result;
			}
		}
	}

	public final ArrayList<ExtendedFile> listDirectories() {
		// A null listing propagates as null.
		List<ExtendedFile> result = listFiles();
		if (result == null)
			return null;

		ArrayList<ExtendedFile> directories = new ArrayList<>();

		for (ExtendedFile file : result) {
			if (file.isDirectory()) {
				directories.add(file);
			}
		}

		return directories;
	}

	public final String getCacheKey() {
		if (credentialKey == null) {
			return getFullPath();
		} else if (smbHandle == null || credentialKey.equals("")) {
			return getFullPath();
		}

		return credentialKey + "@" + getPath();
	}

	/**
	 * SMB does a single mkdir. Without a document parent it tries File.mkdir and then the tree
	 * grant, which may create the directory. With a document parent an existing name returns
	 * false; otherwise the new directory becomes this entry's document.
	 */
	public final boolean createDirectory() {
		if (smbHandle != null) {
			try {
				smbHandle.beginOperation("mkdir");
				smbHandle.smbFile.mkdir();
				return true;
			} catch (Throwable e) {
				return false;
			}
		} else if (parent == null || parent.documentFile == null) {
			if (file != null && file.mkdir()) {
				return true;
			}

			if (getDocumentFile(true) != null) {
				return getDocumentFile(isDirectory()).exists();
			}

			return false;
		} else if (parent.findDocumentFile(getName()) != null) {
			return false;
		} else if ((documentFile = parent.documentFile.createDirectory(getName())) == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the first storage root whose path prefixes this file's canonical path, or null, also
	 * when canonicalisation throws.
	 */
	public final String findStorageRoot() {
		if (file == null)
			return null;

		try {
			for (Object root : StorageUtils.listStorageRoots(appContext, 0)) {
				StorageVolume volume = (StorageVolume) root;
				if (file.getCanonicalPath().startsWith(volume.path)) {
					return volume.path;
				}
			}
		} catch (IOException ignored) {

		}

		return null;
	}

	/**
	 * Not only a lookup: missing entries are created, as a file or directory by createDirectories.
	 * An existing document is reused only when its kind matches the flag. A child under a document
	 * parent is found through the parent's name map or created under displayName.
	 */
	public final FolderResolver getDocumentFile(boolean createDirectories) {
		Log.d("ExtendedFile", "getDocumentFile " + createDirectories);

		if (documentFile != null && documentFile.isDirectory() == createDirectories) {
			return documentFile;
		}

		if (parent != null && parent.documentFile != null && displayName != null) {
			if ((documentFile = parent.findDocumentFile(displayName)) == null) {
				parent.invalidateCache();
				documentFile = createDirectories ?
						parent.documentFile.createDirectory(displayName) :
						parent.documentFile.createFile(displayName);
			}
			return documentFile;
		}

		if (isLocal()) {
			String sdCard = findStorageRoot();

			if (sdCard != null) {
				try {
					final String canonicalPath = file.getCanonicalPath();
					// The root itself keeps its full path; deeper paths drop the root and its
					// slash, so root "/storage/card" and "/storage/card/DCIM/a.jpg" give
					// "DCIM/a.jpg".
					final String relativePath = canonicalPath.equals(sdCard) ? canonicalPath : canonicalPath.substring(sdCard.length() + 1);

					Log.d("tree_sd", sdCard);

					// the tree uri granted for this storage root is stored under "sd_" + root path
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
					// Without a saved tree Uri for this root the method returns null.
					String uriToTree = preferences.getString("sd_" + sdCard, null);

					if (uriToTree != null) {
						Log.d("preferences", uriToTree);

						Uri treeUri = Uri.parse(uriToTree);

						if (treeUri != null) {
							FolderResolver doc = FolderResolver.fromTreeUri(appContext, treeUri);

							if (canonicalPath.equals(sdCard)) {
								return doc;
							} else {
								try {
									String[] directories = relativePath.split("\\/");

									// With a parent, only the last name is resolved: the parent's
									// document is searched by name and the entry created there if
									// missing.
									if (parent != null) {
										Log.d("document", "parsing from parent");

										FolderResolver parentDoc = parent.getDocumentFile(parent.isDirectory());
										String name = getName();
										FolderResolver nextFile = null;

										for (FolderResolver c : parentDoc.listFiles()) {
											if (name.equals(c.getName())) {
												nextFile = c;
												break;
											}
										}

										if (nextFile == null) {
											Log.d("document", "creating data " + getName() + ", is dir: " + createDirectories);

											nextFile = createDirectories ?
													parentDoc.createDirectory(getName()) :
													parentDoc.createFile(getName());

											Log.d("document", "created " + (nextFile != null));
										}

										return documentFile = nextFile;
									} else {
										// walk down from the tree root, creating missing entries
										for (int i = 0; i < directories.length; i++) {
											String directoryName = directories[i];
											FolderResolver nextFile = null;

											for (FolderResolver c : doc.listFiles()) {
												if (directoryName.equals(c.getName())) {
													nextFile = c;
													break;
												}
											}

											if (i == directories.length - 1) {
												// An existing last entry is reused; the log only
												// records it.
												if (nextFile != null) {
													Log.d("document file", "replace " + nextFile.getName());
												}
											}

											if (nextFile == null) {
												if (i >= directories.length - 1 && !createDirectories) {
													nextFile = doc.createFile(directories[i]);
												} else {
													nextFile = doc.createDirectory(directories[i]);
												}
											}

											doc = nextFile;
										}

										// Records the requested kind so isDirectory need not ask
										// the provider.
										directoryFlag = createDirectories;
										return documentFile = doc;
									}
								} catch (Throwable e) {
									e.printStackTrace();
									return null;
								}
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * SMB mkdirs failing with IOException, or a local mkdirs returning false (also when the
	 * directory exists), falls back to createDirectory, which creates one level and may use the
	 * tree grant.
	 */
	public final void createDirectories() {
		if (smbHandle != null) {
			try {
				smbHandle.beginOperation("mkdirs");
				smbHandle.smbFile.mkdirs();

				return;
			} catch (IOException ignored) {
			}
		} else if (file != null && file.mkdirs()) {
			return;
		}

		createDirectory();
	}

	/**
	 * The map is built once per instance from listFiles and reused until invalidateCache; with
	 * duplicate names the last listed entry wins.
	 */
	public final FolderResolver findDocumentFile(String fileName) {
		if (documentFile == null)
			return null;

		if (documentCache != null) {
			return (FolderResolver) documentCache.get(fileName);
		} else {
			List<ExtendedFile> list = listFiles();

			documentCache = new HashMap<>();

			for (ExtendedFile f : list) {
				documentCache.put(f.getName(), f.documentFile);
			}

			Log.d("ExtendedFile", "built document file cache for " + this);
			return (FolderResolver) documentCache.get(fileName);
		}
	}

	/**
	 * @return the child with the given name; with index 2 a numbered name that does not exist yet
	 * */
	public final ExtendedFile getUniqueChild(int index, String name) {
		ExtendedFile newFile;
		newFile = new ExtendedFile(this, name);

		if (index != 2) {
			return newFile;
		}

		// The copy constructor leaves the existence cache empty, so each check asks the storage
		// again.
		ExtendedFile test = new ExtendedFile(newFile);

		for (int c = 1; test.exists(); c++) {
			Log.d("ExtendedFile", "exists " + name);
			name = newFile.getBaseName() + "-" + c;
			name += "." + newFile.getExtension();
			test = new ExtendedFile(newFile.getParentFile(), name);
		}

		return test;
	}

	/**
	 * A parent set by a child constructor or listing wins over deriving one from the path.
	 */
	public final ExtendedFile getParentFile() {
		if (parent != null)
			return parent;

		if (smbHandle != null) {
			try {
				String path = smbHandle.smbFile.getPath();

				if (path.endsWith("/")) {
					path = path.substring(0, path.length() - 1);
				}

				path = path.substring(0, path.lastIndexOf('/') + 1);
				if (path.equals("smb://") || path.length() < "smb://".length()) {
					path = null;
				}

				ImageMetadata parentHandle = path == null ? null : smbHandle.resolve(path);
				if (parentHandle == null) {
					return new ExtendedFile(appContext, "/");
				}

				final ExtendedFile parent = new ExtendedFile(parentHandle, appContext);
				parent.credentialKey = credentialKey;

				return parent;
			} catch (Throwable e) {
				e.printStackTrace();
				return null;
			}
		} else if (documentFile != null) {
			try {
				String documentFileUri = documentFile.getUri().toString();
				// Cuts the document Uri at the last encoded slash, e.g.
				// ".../document/primary%3ADCIM%2Fa.jpg" becomes ".../document/primary%3ADCIM"; on
				// failure the resolver's own parent is wrapped.
				documentFileUri = documentFileUri.substring(0, documentFileUri.lastIndexOf("%2F"));

				FolderResolver documentFile = FolderResolver.fromTreeUri(appContext, Uri.parse(documentFileUri));

				return new ExtendedFile(documentFile, appContext);
			} catch (Throwable e) {
				e.printStackTrace();

				return new ExtendedFile(documentFile.parent, appContext);
			}
		} else if (file != null) {
			File parentFile = file.getParentFile();
			// For a root path File.getParentFile gives null, producing an entry with no backing.
			return new ExtendedFile(appContext, parentFile);
		} else {
			return null;
		}
	}

	/**
	 * Unlike most queries, a local File is checked before a document; documents read the
	 * provider's "last_modified" column, and every failure yields 0.
	 */
	public final long getLastModified() {
		if (smbHandle != null) {
			try {
				return smbHandle.lastModified();
			} catch (Throwable ignored) {
			}
		} else if (file != null) {
			return file.lastModified();
		} else if (documentFile != null) {
			return DocumentQueries.queryForLong(documentFile.context, documentFile.uri, "last_modified", 0L);
		}

		return 0;
	}

	/**
	 * Call after creating, deleting or renaming children so neither the shared listing nor the
	 * name map returns old entries.
	 */
	public final void invalidateCache() {
		listCache.invalidate(getPath());
		documentCache = null;
	}

	/**
	 * SMB asks the server; document entries and paths under the public Pictures directory are
	 * assumed writable without probing. Otherwise a probe file is removed, written and removed
	 * again, and the answer is whether it existed after writing.
	 */
	public final boolean canWrite() {
		if (smbHandle != null) {
			try {
				smbHandle.beginOperation("canWrite");
				return smbHandle.smbFile.canWrite();
			} catch (IOException | RuntimeException e) {
				return false;
			}
		} else if (documentFile != null
				|| getPath().startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())) {
			return true;
		}

		// probe by creating and removing a test file
		ExtendedFile checkFile = new ExtendedFile(this, ".~pm.test~");

		try {
			checkFile.delete();
			Log.d("checkAccess", checkFile.getPath());
			checkFile.openOutputStream2().close();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		boolean result = checkFile.exists();
		checkFile.delete();

		return result;
	}

	/**
	 * The order matters: extensions first, then "thumbs.db" before the MIME checks, so
	 * "application/vnd.android.package-archive" gets the zip icon and PDFs the text icon; -1 means
	 * no icon matched and callers must handle it.
	 */
	public final int getIconResource() {
		final String mime = getMimeType().toLowerCase();

		if (getExtension().equalsIgnoreCase("xmp")) {
			return R.drawable.mime_xmp;
		} else if (getExtension().equalsIgnoreCase("pmx")) {
			return R.drawable.mime_pmx;
		} else if (mime.startsWith("text/")) {
			return R.drawable.mime_text;
		} else if (getName().equalsIgnoreCase("thumbs.db")) {
			return R.drawable.mime_other;
		} else if (mime.startsWith("audio/")) {
			return R.drawable.mime_audio;
		} else if (mime.startsWith("application/")) {
			if (mime.contains("word") || mime.contains("excel") || mime.contains("-php")) {
				return R.drawable.mime_text;
			} else if (mime.contains("flac")) {
				return R.drawable.mime_audio;
			} else if (mime.contains("android")) {
				return R.drawable.mime_zip;
			} else if (mime.contains("pdf")) {
				return R.drawable.mime_text;
			} else if (mime.contains("zip") || mime.contains("compressed") || mime.contains("rar")) {
				return R.drawable.mime_zip;
			}
		}

		return -1;
	}

	/**
	 * Encodes with the platform default charset. SMB writes set the expected size and commit; a
	 * failed SMB write is discarded and reaches the outer catch, so every failure returns false.
	 */
	public final boolean writeAsString(String string) {
		try {
			if (smbHandle != null) {
				byte[] bytes = string.getBytes();
				Pattern tempPattern = SafeReplace.tempNamePattern;
				VerifiedUploadStream stream = new VerifiedUploadStream(smbHandle, true);

				try {
					stream.expectedSize = bytes.length;
					stream.write(bytes, 0, bytes.length);
					stream.commit2();
					return true;
				} catch (IOException | RuntimeException e) {
					// drop the unfinished upload before passing the error on
					stream.discard();
					throw e;
				}
			} else {
				OutputStream out = openOutputStream2();
				out.write(string.getBytes());
				out.close();

				return true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A null listing passes through; each child inherits this entry's context and credential key
	 * so its cache keys and lookups use the same user.
	 */
	public final ArrayList<ExtendedFile> wrapSmbFiles(ArrayList<ImageMetadata> handles) {
		if (handles == null)
			return null;

		ArrayList<ExtendedFile> list = new ArrayList<>();

		for (ImageMetadata handle : handles) {
			final ExtendedFile file = new ExtendedFile(handle, appContext);
			file.credentialKey = credentialKey;
			list.add(file);
		}

		return list;
	}

	public ExtendedFile(ImageMetadata handle, Context c) {
		smbHandle = handle;
		appContext = c;
	}

	/**
	 * Copies the backings, name and parent but not uri, sourceFile or any cached answers, so the
	 * copy queries storage afresh.
	 */
	public ExtendedFile(ExtendedFile original) {
		file = original.file;
		smbHandle = original.smbHandle;
		credentialKey = original.credentialKey;
		displayName = original.displayName;
		documentFile = original.documentFile;
		parent = original.parent;
		appContext = original.appContext;
	}

	public ExtendedFile(Context c, String pathName) {
		parsePath(c, pathName);
	}

	public ExtendedFile(Context context, java.io.File f) {
		file = f;
		appContext = context;
	}

	public ExtendedFile(FolderResolver resolver, Context c) {
		documentFile = resolver;
		appContext = c;
	}

	/**
	 * Used for listed document children; the parent link lets exists, getDocumentFile and
	 * getParentFile work from the parent's data.
	 */
	public ExtendedFile(FolderResolver resolver, ExtendedFile parentFile, Context c) {
		documentFile = resolver;
		parent = parentFile;
		appContext = c;
	}

	public ExtendedFile(Context context, Uri f) {
		uri = f;
		appContext = context;
	}

	/**
	 * Set by the child constructors and by listings; getParentFile returns it before deriving a
	 * parent.
	 */
	public ExtendedFile parent;
	public FolderResolver documentFile = null;
	/**
	 * Name used to find or create this document under its parent; also the cached name returned by
	 * getName.
	 */
	public String displayName;
	/**
	 * Set by listFiles when the server refuses access; volatile so another thread reading it after
	 * a listing sees the value.
	 */
	public volatile boolean accessDenied = false;

	public long cachedTimestamp = -1;
	public int cachedFlags = -1;

	// MediaStore row id of an entry listed from the MediaStore, -1 otherwise
	public long mediaId = -1;
	// MediaStore orientation in degrees of such an entry
	public int orientation = 0;

	public ExtendedFile(ExtendedFile parent, String childName) {
		// A null parent yields an entry with no backing at all.
		if (parent == null || parent.toString() == null) return;

		if (parent.smbHandle != null) {
			this.appContext = parent.appContext;
			this.credentialKey = parent.credentialKey;

			try {
				String parentPath = parent.smbHandle.smbFile.getPath();
				// Joins with exactly one slash whether or not the parent path ends in one; if
				// resolution fails the error is logged and the entry has no SMB handle.
				String childPath = parentPath.endsWith("/") ? parentPath + childName : parentPath + "/" + childName;
				this.smbHandle = parent.smbHandle.resolve(childPath);
			} catch (Throwable exception) {
				StorageUtils.logError("child " + childName, exception);
			}

			this.parent = parent;
			this.displayName = childName;
		} else {
			// Builds the child path from the parent's toString, which for documents is the parent
			// Uri, and parses it like any other path.
			String childPath = parent.toString() + "/" + childName;
			parsePath(parent.appContext, childPath);

			this.parent = parent;
			if (parent.documentFile != null) {
				// For a document parent the child's document comes from the parent's name map and
				// is null when the name does not exist yet; getDocumentFile can create it later
				// using displayName.
				this.documentFile = parent.findDocumentFile(childName);
				if (this.documentFile == null) {
					Log.d("new", "now doc file");
				}
			}

			this.displayName = childName;
		}
	}

	/**
	 * Only image files are grouped, keyed by base name, so "a.jpg" and "a.dng" share a group when
	 * both extensions are image extensions; keys are case-sensitive.
	 */
	public static HashMap<String, ArrayList<ExtendedFile>> groupByBaseName(List<ExtendedFile> files) {
		HashMap<String, ArrayList<ExtendedFile>> groups = new HashMap<>();
		for (ExtendedFile file : files) {
			if (!file.isImageFile())
				continue;

			String baseName = file.getBaseName();

			ArrayList<ExtendedFile> f = groups.get(baseName);
			if (f == null) {
				f = new ArrayList<>();
			}

			f.add(file);
			groups.put(baseName, f);
		}

		return groups;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
