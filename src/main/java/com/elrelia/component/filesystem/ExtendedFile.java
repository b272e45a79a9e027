/*
 * Wraps one storage location that may be a local java.io.File, an SMB share reached through jcifs,
 * a Storage Access Framework DocumentFile or a bare content Uri, and gives them one API for
 * naming, listing, streaming, copying, moving and deleting. Most methods test the backends in a
 * fixed order, usually SMB first, then the document file or the local file, and the first field
 * that is set decides the result. Locations round-trip as strings: toString and buildFile encode
 * SMB credentials into the path, and setFile parses such strings back. Document listings are
 * shared through a static five-second cache keyed by absolute path, plus a per-directory name map,
 * and children keep a parent link so later lookups and creations go through the parent's document.
 * When a local write or mkdir fails, the code falls back to a document tree, either the parent's
 * or an SD-card tree URI stored in the default shared preferences.
 */
package com.elrelia.component.filesystem;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.drew.lang.StringUtil;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.elrelia.component.Debug;
import com.elrelia.component.activity.Preferences;
import com.elrelia.component.decoder.v2.DecoderV2;
import com.elrelia.component.general.Server;
import com.elrelia.component.xmp.XMPInterface;
import com.tssystems.photomate3.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbRandomAccessFile;

/**
 * Holds a File but can also access network files with smb
 */
public class ExtendedFile {
    public static final String SMB_PREFIX = "smb://";
    public static final String ANDROID_TREE_PREFIX = "content://";
    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static Lock smbLock = new ReentrantLock();
    /**
     * Size for copy blocks
     */
    private static final int COPY_BLOCK_SIZE = 1024 * 512;
    /**
     * SMB_USER_PREFIX and SPLIT_USER make up the credential encoding written by buildFile and read
     * back by setFile: prefix, username, separator, password, separator, SMB path.
     */
    private static final String SMB_USER_PREFIX = "smbUser://";
    private static final String SPLIT_USER = new String(new byte[]{0});
    private static final String FILE_PREFIX = "file://";
    /**
     * Index into this array is the number of divisions by 1024 done by formatSize and
     * onCopyCallback.onCopy.
     */
    public static String[] UNITS = new String[]{"Bytes", "KB", "MB", "GB", "TB"};
    /**
     * Buffer size for network file systems
     */
    private static final int NETWORK_CACHE = 1024 * 16;
    public static List<SmbFileInputStream> smbStreams = new ArrayList<>();
    /**
     * Static, so every instance listing the same document directory shares one result; entries are
     * keyed by getAbsolutePath and expire five seconds after they are written, and
     * clearFileListCache drops one early.
     */
    public static Cache<String, List<ExtendedFile>> cache =
            CacheBuilder.newBuilder().expireAfterWrite(Duration.ofSeconds(5)).build();
    private File file;
    private SmbFile smb;
    private Uri uri;
    private String smbUsername = null;
    private String smbPassword = null;
    /**
     * Filled in by the listing code, the (parent, name) constructor, setFile or getName; for
     * document files getName prefers this over asking the provider.
     */
    private String name;
    protected Context context;
    /**
     * isDirectory, size and fileExists are lazily filled caches where null means not yet known;
     * the document listing pre-fills them so later calls avoid provider queries.
     */
    private Boolean isDirectory = null;
    private Long size = null;
    private Boolean fileExists = null;
    DocumentFile documentFile = null;
    /**
     * Child name to DocumentFile map for this directory, built on first lookup by
     * findDocumentFile(String) and set back to null by clearFileListCache.
     */
    private HashMap<String, DocumentFile> documentFileCache;
    /**
     * Parent that accelerates find
     */
    private ExtendedFile parent;
    /**
     * A file that may be copied or represents this one
     */
    private ExtendedFile actualFile;

    private ExtendedFile sibling;

    public ExtendedFile(File file, Context context) {
        this.file = file;
        this.context = context;
    }

    /**
     * A bare content Uri with no File, document or SMB handle; isUri is true for such an instance
     * and streams go through the ContentResolver.
     */
    public ExtendedFile(Uri uri, Context context) {
        this.uri = uri;
        this.context = context;
    }


    public ExtendedFile(DocumentFile documentFile, Context context) {
        this.documentFile = documentFile;
        this.context = context;
    }

    /**
     * Used for children produced by a document listing, so the child can reach the parent's
     * document and name cache.
     */
    public ExtendedFile(DocumentFile documentFile, ExtendedFile parent, Context context) {
        this.documentFile = documentFile;
        this.parent = parent;
        this.context = context;
    }

    /**
     * No credentials and no context are set here, and isDirectory stays unknown until
     * isDirectory() calls updateSmb.
     */
    public ExtendedFile(SmbFile smb) {
        this.smb = smb;
    }

    /**
     * Copy-Constructor
     *
     * @param file some file
     */
    public ExtendedFile(ExtendedFile file) {
        // The cached isDirectory, size and fileExists values are not carried over, so a copy
        // queries the backend afresh, which getOverwriteFilename relies on when probing for
        // existence.
        this.file = file.file;
        this.smb = file.smb;
        this.smbUsername = file.smbUsername;
        this.smbPassword = file.smbPassword;
        this.name = file.name;
        this.documentFile = file.documentFile;
        this.parent = file.parent;
        this.context = file.context;
    }

    public ExtendedFile(ExtendedFile parent, String name) {
        // The child path is the parent's toString plus "/" plus name, parsed by setFile, so SMB
        // credentials encoded in the parent string reach the child; if the parent has a document
        // file, the child's document is looked up in the parent's name cache and may be null when
        // the entry does not exist yet. A null parent leaves every field unset.
        if (parent != null && parent.toString() != null) {
            setFile(parent + "/" + name, parent.getContext());
            this.parent = parent;
            if (parent.documentFile != null) {
                documentFile = parent.findDocumentFile(name);
                if (documentFile == null)
                    Log.d("new", "now doc file");
            }
            this.name = name;
        }
    }

    public ExtendedFile(String path, Context context) {
        setFile(path, context);
    }

    public ExtendedFile(String file, String smbUsername, String smbPassword) {
        // Credentials are stored before getAuthentification runs because it reads the fields; any
        // failure is swallowed and leaves smb null.
        try {
            this.smbUsername = smbUsername;
            this.smbPassword = smbPassword;

            String file2 = file;
            if (!file2.startsWith(SMB_PREFIX)) file2 = SMB_PREFIX + file;
            smb = new SmbFile(file2, getAuthentification());
            updateSmb();
        } catch (Throwable t) {
        }
    }

    public static String buildFile(Server server) {
        String file = SMB_PREFIX + server.getPath();
        if (server.hasCreditentals())
            return buildFile(file, server.getUsername(), server.getPassword());

        else return buildFile(file);
    }


    public static String buildFile(String file) {
        return buildFile(file, null, null);
    }

    public static String buildFile(String path, String username, String password) {
        // A null username returns the path unchanged; otherwise the result has the form prefix,
        // username, separator, password, separator, path, and setFile splits it into exactly these
        // three parts.
        if (username == null) return path;
        else return SMB_USER_PREFIX + username + SPLIT_USER + password + SPLIT_USER + path;
    }

    public static boolean copyFile(Context context, ExtendedFile a, ExtendedFile b) {
        return copyFile(context, a, b, -1, false, null);
    }

    /**
     * @param sizeLimit   -1 for no limit
     */
    public static boolean copyFile(Context context, ExtendedFile from, ExtendedFile to, int sizeLimit, boolean grouped, onCopyCallback copyNumCallback) {
        // Returns false when both sides have the same absolute path or anything throws, and true
        // once the main copy finished; the results of the extra copies below are not checked.
        try {
            if (from.samePathAs(to)) return false;
            int copied = 0;
            // getOutputStream on the target may create the entry, for document trees by deleting
            // and recreating it, so the target is always rewritten from the start.
            BufferedInputStream is = new BufferedInputStream(from.getInputStream(), COPY_BLOCK_SIZE);
            BufferedOutputStream os = new BufferedOutputStream(to.getOutputStream(), COPY_BLOCK_SIZE);
            byte[] bytes = new byte[COPY_BLOCK_SIZE];

            // Progress is first reported as zero bytes of the full length, then after each chunk;
            // the callback turns bytes into a display unit.
            if (copyNumCallback != null) copyNumCallback.onCopy(0, from.length());

            int read;
            while ((read = is.read(bytes)) > 0) {
                os.write(bytes, 0, read);
                copied += read;
                // break if we already have copied enough
                if (sizeLimit != -1 && copied >= sizeLimit) {
                    // The limit is checked only after a whole chunk is written, so at least
                    // sizeLimit bytes are copied: with a limit of 100000 and a first read of
                    // 524288 bytes, all 524288 are written before the loop stops.
                    break;
                }
                if (copyNumCallback != null)
                    copyNumCallback.onCopy(copied, from.length());
            }
            is.close();
            os.flush();
            os.close();

            // An ImageFile also copies the file it is grouped with, under the matching name
            // derived from the target.
            if (from instanceof ImageFile) {
                Debug.log("file", "copy ImageFile grouped");
                copyFile(
                        context, ((ImageFile) from).getGroupedFile(),
                        ((ImageFile) from).getGroupedFileName(to)
                );
            }

            // With grouped set, the XMP sidecar of the source is copied to the sidecar location of
            // the target; this needs a context, so callers passing null skip it.
            if (grouped && context != null)
                copyFile(context,
                        XMPInterface.getXMPFile(context, from),
                        XMPInterface.getXMPFile(context, to));
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean copyFile(Context context, ExtendedFile a, ExtendedFile b, boolean grouped, onCopyCallback copyNumCallback) {
        return ExtendedFile.copyFile(
                context, a, b,
                -1,
                grouped, copyNumCallback
        );
    }

    /**
     * Creates a file or folder via documentFile
     */
    private DocumentFile createFileOrFolder(boolean directory) {
        // Needs the parent field with a document file; the parent's listing cache is cleared first
        // so the new entry shows in the next listing. Files are created with the MIME type
        // "image".
        parent.clearFileListCache();
        if (directory)
            return parent.documentFile.createDirectory(name);
        else return parent.documentFile.createFile("image", name);
    }

    public static ExtendedFile createTempFile(Context context) {
        // Without an original the temp file gets the default suffix of File.createTempFile.
        return createTempFile(context, null);
    }

    public static ExtendedFile createTempFile(Context context, ExtendedFile original) {
        File dir = context.getExternalFilesDir(null);
        try {
            // The temp file is created in the app's external files directory, named with a "~pm"
            // prefix and the original's extension so type checks on the copy match the original.
            dir = File.createTempFile(
                    "~pm", original != null ? "." + original.getFileExtension() : null,
                    dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ExtendedFile f = new ExtendedFile(dir, context);
        // Linking the original makes getUniquePath of the copy return the original's path, so the
        // copy compares equal to the file it stands for.
        f.actualFile = original;
        return f;
    }

    public static void deleteRecursive(ExtendedFile file) {
        // Depth first: children are removed before their directory, because a non-empty directory
        // would not delete; a null listing skips straight to deleting the entry.
        if (file == null) return;
        if (file.isFile()) file.delete();
        else {
            List<ExtendedFile> children = file.listFiles();
            if (children != null) {
                for (int i = 0; i < children.size(); i++)
                    deleteRecursive(children.get(i));
            }
            file.delete();
        }
    }

    /**
     * Searches a fitting document file
     */
    private DocumentFile findDocumentFile() {
        // Returns the cached document, or resolves it by name through the parent's name map; the
        // result is stored so later calls skip the lookup.
        if (documentFile != null) return documentFile;
        if (parent != null && parent.documentFile != null && name != null) {
            documentFile = parent.findDocumentFile(name);
            return documentFile;
        }
        return null;
    }

    private DocumentFile findDocumentFile(String name) {
        // Only a directory that has its own document can resolve children; the map is built once
        // by listing and reused until clearFileListCache resets it.
        if (documentFile == null)
            return null;
        if (documentFileCache == null) {
            rebuildDocumentCache();
            Debug.log("ExtendedFile", "built document file cache for " + this);
        }
        return documentFileCache.get(name);
    }

    public static String formatSize(long size) {
        // Divides by 1024 while the value is above 1024, so exactly 1024 stays "1,024 Bytes" and
        // 1536 becomes "1.5 KB"; NumberFormat uses the default locale and at most two decimals.
        int i = 0;
        double size2 = size;
        while (i < 5) {
            if (size2 <= 1024) break;
            size2 /= 1024;
            i++;
        }
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);
        return format.format(size2) + " " + UNITS[i];
    }

    /**
     * @return a ExtendedFile list for the specified smb files
     */
    public static ArrayList<ExtendedFile> fromSmbArray(ExtendedFile parent, SmbFile[] array) {
        // Each child is rebuilt from its path with the parent's username and password, so
        // directory listings keep the parent's authentication.
        if (array == null) return null;

        ArrayList<ExtendedFile> ret = new ArrayList<ExtendedFile>();
        for (SmbFile smb : array)
            ret.add(new ExtendedFile(smb.getPath(), parent.getUsername(), parent.getPassword()));
        return ret;
    }

    public static ExtendedFile fromString(Context context, String str) {
        if (str == null) return null;
        return new ExtendedFile(str, context);
    }

    public static ExtendedFile getPrimaryFolder(Context context) {
        return ExtendedFile.fromString(context, Preferences.getStartFolder(context));
    }

    public static boolean isSupportedFormat(String extension) {
        // The extension is lowercased before the lookup, so "JPG" matches an entry listed as
        // "jpg".
        return Arrays.asList(DecoderV2.SUPPORTED_FORMATS).contains(extension.toLowerCase());
    }

    private NtlmPasswordAuthentication getAuthentification() {
        return new NtlmPasswordAuthentication(null, smbUsername, smbPassword);
    }

    private DocumentFile getDocumentFile() {
        // Uses the current isDirectory() as the wanted type, so resolving through this overload
        // may create a missing entry of that type.
        return getDocumentFile(isDirectory());
    }

    /**
     * Gets the parent file but includes SMB.
     * No Reuse
     */
    private String getParent() {
        if (smb != null) {
            if (smb.getParent().equals(SMB_PREFIX))
                return "/";

            else return buildFile(smb.getParent(), smbUsername, smbPassword);
        } else return file.getParent();
    }

    private String getSmbLocation() {
        return smb.getPath().substring(SMB_PREFIX.length());
    }

    private boolean hasCreditentals() {
        return smbUsername != null;
    }

    private static List<ExtendedFile> listFiles(Context context, ExtendedFile file) {
        // A hit within the five-second window skips the provider query entirely.
        List<ExtendedFile> fromCache = cache.getIfPresent(file.getAbsolutePath());
        if (fromCache != null) return fromCache;

        final ContentResolver resolver = context.getContentResolver();

        // The children URI is built from the directory's tree URI and its document ID, which is
        // what a tree-based DocumentsContract query needs.
        final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
                file.getUri(),
                DocumentsContract.getDocumentId(file.getUri())
        );
        final List<ExtendedFile> results = new ArrayList<ExtendedFile>();
        Cursor c = null;
        try {
            c = resolver.query(childrenUri, new String[]{
                            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                            DocumentsContract.Document.COLUMN_MIME_TYPE,
                            DocumentsContract.Document.COLUMN_SIZE
                    },
                    null,
                    null,
                    null
            );
            // Column indices follow the projection order above: 0 document ID, 1 display name, 2
            // MIME type, 3 size.
            while (c.moveToNext()) {
                long size = c.getLong(3);
                String mime = c.getString(2);
                String name = c.getString(1);
                String id = c.getString(0);
                final Uri documentUri =
                        DocumentsContract.buildDocumentUriUsingTree(
                                file.getUri(),
                                id
                        );
                // Each child document is wrapped as a single-document URI inside the tree, and
                // name, size, directory flag and existence are copied from the cursor so the child
                // answers those without further queries.
                DocumentFile documentFile = DocumentFile.fromSingleUri(context, documentUri);
                ExtendedFile result = new ExtendedFile(documentFile, file, context);
                result.name = name;
                result.size = size;
                // The provider marks directories with this MIME type, the same value as
                // DocumentsContract.Document.MIME_TYPE_DIR.
                result.isDirectory = "vnd.android.document/directory".equals(mime);
                result.fileExists = id != null;
                results.add(result);
            }
        } catch (Exception e) {
            Log.w("DocumentUtils", "Failed query: " + e);
        } finally {
            if (c != null) c.close();
        }

        // Results are cached even when the query failed, so an empty or partial list can be served
        // until the entry expires or is cleared.
        cache.put(file.getAbsolutePath(), results);

        return results;
    }

    private List<ExtendedFile> listFilesDocument() {
        if (documentFile == null)
            return null;
        Log.d("ExtendedFile", "list document files " + documentFile.getUri() + " start");

        List<ExtendedFile> result = listFiles(context, this);
        Log.d("ExtendedFile", "list document files " + documentFile.getUri() + " done");
        return result;
    }

    private void setFile(String path, Context context) {
        this.context = context;

        String fileName = path.replace(":/", "://");
        fileName = fileName.replace(":///", "://");
        if (fileName.startsWith(FILE_PREFIX)) {
            fileName = Uri.parse(fileName).getEncodedPath();
            try {
                fileName = URLDecoder.decode(fileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (fileName.startsWith(SMB_PREFIX)) {

            try {
                smb = new SmbFile(fileName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (fileName.startsWith(SMB_USER_PREFIX)) {
            try {
                // The remaining string is split on the separator into username, password and SMB
                // path, in the order buildFile writes them; a malformed string throws and leaves
                // smb null.
                fileName = fileName.substring(SMB_USER_PREFIX.length());
                String[] split;
                split = fileName.split(SPLIT_USER);
                smbUsername = split[0];
                smbPassword = split[1];
                smb = new SmbFile(split[2], getAuthentification());
            } catch (Throwable e) {
            }
        } else {
            // Anything else becomes a local File, and the same string is also tried as a tree URI;
            // any failure is caught and logged, leaving only the File set.
            file = new File(fileName);
            try {
                Uri uri = Uri.parse(fileName);
                documentFile = DocumentFile.fromTreeUri(
                        this.context,
                        uri
                );
                this.uri = documentFile.getUri();
                List<String> segments = uri.getPathSegments();
                // Uri.getPathSegments decodes each segment, so a document ID with encoded slashes
                // shows them here and the part after the last slash becomes the name.
                String fileContext = segments.get(segments.size() - 1);
                // no leading /
                if (fileContext.lastIndexOf("/") > 0)
                    this.name = fileContext.substring(fileContext.lastIndexOf("/") + 1);
            } catch (Throwable e) {
                Log.d("DocumentFile", e.toString());
            }
        }

        // For SMB locations this fetches the directory flag right away, which is a network call.
        updateSmb();
    }

    private void updateSmb() {
        // The flag stays null when the query throws, so isDirectory() retries on the next call.
        if (smb == null) return;
        try {
            isDirectory = smb.isDirectory();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean canAccessedViaNDK() {
        // Only a local path with no document and no SMB handle can be opened directly by native
        // code.
        return !isNetwork() && file != null && documentFile == null;
    }

    public boolean canWrite() {
        try {
            // A document asks its provider; a local File is assumed writable, and the real check
            // happens on write; an SMB entry that does not exist yet is treated as writable.
            if (documentFile != null)
                return documentFile.canWrite();
                // no doc file -> file
            else if (file != null)
                return true;
            else if (exists() && smb != null)
                return smb.canWrite();
            else return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Ensures with documentFile access that we can access this file
     */
    public boolean checkAccess() {
        // For SMB the share's own write flag is the answer; a document file is accepted without a
        // probe.
        if (smb != null) {
            try {
                return smb.canWrite();
            } catch (SmbException e) {
                return false;
            }
        } // documentFile has already been verified by the user
        else if (documentFile != null) return true;

        // let's try to write
        ExtendedFile p = new ExtendedFile(this, ".~pm.test~");
        // A local directory is tested by creating and then removing a probe file inside it;
        // getOutputStream may fall back to a document tree, so the probe covers that path too.
        try {
            p.delete();
            Debug.log("checkAccess", p.getAbsolutePath());
            p.getOutputStream().close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        boolean exists = p.exists();
        p.delete();
        return exists;
    }

    public void clearFileListCache() {
        // Both the shared listing cache and this directory's name map must be dropped after a
        // change, otherwise renamed or created entries stay invisible for up to five seconds.
        cache.invalidate(getAbsolutePath());
        documentFileCache = null;
    }

    public ExtendedFile copyTemp(Context context) {
        // Full copy to a temp file whose getUniquePath still reports this file.
        ExtendedFile other = ExtendedFile.createTempFile(context, this);
        ExtendedFile.copyFile(context, this, other);
        return other;
    }

    public ExtendedFile copyTempHeader(Context context, int limit) {
        ExtendedFile other = ExtendedFile.createTempFile(context, this);
        Debug.log("file", "copy to temp, max size " + limit);
        // Copies only the start of the file, at least limit bytes, which is enough when only a
        // header has to be read.
        ExtendedFile.copyFile(context, this, other, limit, false, null);
        return other;
    }

    public boolean delete() {
        // SMB returns after its own attempt and never falls through to the other backends.
        if (smb != null) {
            try {
                smb.delete();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        // A local delete that succeeds ends here; a failed one continues to the document paths.
        if (file != null) {
            boolean result = file.delete();
            if (result == true) return true;
        }
        // The parent's listing and the cached existence flag are invalidated before deleting so
        // later listings and exists() calls query again.
        if (documentFile != null) {
            getParentFile().clearFileListCache();
            fileExists = null;
            return documentFile.delete();
        }
        // A local file that is already gone counts as deleted, which also stops getDocumentFile
        // below from creating a missing entry.
        if (file != null && !file.exists())
            return true;

        // Reached for local paths that still exist but could not be deleted, such as files on a
        // secondary SD card that need the stored tree permission.
        if (getDocumentFile(isDirectory()) != null) {
            Debug.log("file", "deleting via android");
            return getDocumentFile(isDirectory()).delete();
        }

        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Equality goes through getUniquePath, and a String argument is first parsed into an
        // ExtendedFile, so "/sdcard/a.jpg" can equal an instance built from a File.
        if (o instanceof ExtendedFile) {
            ExtendedFile other = (ExtendedFile) o;
            return getUniquePath().equals(other.getUniquePath());
        } else if (o instanceof String) {
            return getUniquePath().equals(fromString(context, (String) o).getUniquePath());
        }
        return super.equals(o);
    }

    /**
     * @return if other and this have the same server
     */
    public boolean equalsServer(ExtendedFile other) {
        if (smb != null && other.isNetwork())
            return smb.getServer().equals(other.getSmbFile());
        return false;
    }

    public boolean exists() {
        // SMB errors count as not existing.
        if (smb != null) {
            try {
                return smb.exists();
            } catch (Throwable e) {
            }
            return false;
        }
        // A flag pre-filled by a document listing is trusted until delete clears it.
        if (fileExists != null)
            return (boolean) fileExists;
        if (findDocumentFile() != null) {
            return documentFile.exists();
        }
        if (file != null)
            return file.exists();
        // A bare content Uri is assumed to exist because there is no cheap way to check it here.
        if (uri != null) return true;
        return false;
    }

    public ArrayList<ExtendedFile> fromFileArray(File[] array) {
        if (array == null) return null;
        ArrayList<ExtendedFile> ret = new ArrayList<ExtendedFile>();
        // Children go through the (parent, name) constructor so each keeps this instance as
        // parent.
        for (File f : array)
            ret.add(new ExtendedFile(this, f.getName()));
        return ret;
    }

    public String getAbsolutePath() {
        // The first matching backend wins: SMB path, then the native Uri path when it belongs to
        // the current document, then the document URI string, then the local absolute path; null
        // only when nothing is set.
        if (smb != null)
            return smb.getPath();
        if (uri != null && (documentFile == null || uri.equals(documentFile.getUri())))
            return uri.getPath();
        if (documentFile != null)
            return documentFile.getUri().toString();
        if (file != null)
            return file.getAbsolutePath();
        return null;
    }

    public String getAbsolutePathFriendly() {
        if (documentFile == null) {
            return getAbsolutePath();
        } else {
            // Collects document names from the entry up through its parents, then reverses them to
            // get a root-first path; null names become empty segments.
            List<String> path = new ArrayList<String>();
            DocumentFile file = documentFile;
            while (file != null) {
                path.add(file.getName() == null ? "" : file.getName());
                file = file.getParentFile();
            }
            Collections.reverse(path);
            return StringUtil.join(path, "/");
        }
    }

    public Context getContext() {
        return context;
    }

    public long getDateModified() {
        // SMB errors yield 0, and for document-only entries the provider's modification time is
        // used.
        if (smb != null) {
            try {
                return smb.lastModified();
            } catch (Throwable e) {
            }
            return 0;
        }
        if (file != null) return file.lastModified();
        return documentFile.lastModified();
    }

    /**
     * Resolves the document file for this file, creating missing entries on the way
     */
    DocumentFile getDocumentFile(boolean directory) {
        // Order: reuse the document when its type matches, resolve or create it by name under a
        // parent document, otherwise derive it from the SD-card tree URI stored in preferences and
        // walk down the path.
        Log.d("ExtendedFile", "getDocumentFile " + directory);
        // we already have a documentFile
        if (documentFile != null &&
                documentFile.isDirectory() == directory)
            return documentFile;
        // With a known parent document the child is found through the parent's name map and
        // created with the wanted type when missing.
        if (parent != null && parent.documentFile != null && name != null) {
            this.documentFile = parent.findDocumentFile(name);
            if (this.documentFile == null) {
                documentFile = createFileOrFolder(directory);
            }
            return documentFile;
        }

        // Only local paths on an external SD card mount can be mapped to a stored tree.
        if (!isLocal()) return null;
        String extPath = getExtSdCardFolder();
        if (extPath == null) return null;

        String treeUri = null;
        String mainPath;
        DocumentFile document;
        try {
            // Mainpath to file (i.e. /storage/extsdcard
            mainPath = file.getCanonicalPath();

            // treeUri holds the path relative to the mount: "/storage/sdcard1/DCIM/a.jpg" under
            // "/storage/sdcard1" gives "DCIM/a.jpg"; the +1 drops the leading slash.
            if (mainPath.equals(extPath)) {
                treeUri = mainPath;
            } else
                treeUri = mainPath.substring(extPath.length() + 1);
            Debug.log("tree_sd", extPath);

            // The tree URI granted for that mount is stored under the key "sd_" plus the mount
            // path; without it there is no way to write there, so null is returned.
            String preference = PreferenceManager.getDefaultSharedPreferences(context).getString("sd_" + extPath, null);

            if (preference == null) return null;
            Debug.log("preferences", preference);
            Uri treeUri_ = Uri.parse(preference);
            if (treeUri_ == null) return null;
            // Get root DocumentFile
            document = DocumentFile.fromTreeUri(context, treeUri_);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // check if we are working on mainfile
        if (mainPath.equals(extPath)) return document;

        try {
            // Go down the tree to the destination file
            String[] parts = treeUri.split("\\/");
            // With a parent instance the parent's document is resolved first, which may recurse up
            // the tree, and only the last component is found or created.
            if (this.parent != null) {
                Debug.log("document", "parsing from parent");
                DocumentFile parentDoc = this.parent.getDocumentFile();
                this.documentFile = parentDoc.findFile(this.getName());

                if (this.documentFile == null) {
                    Debug.log("document", "creating data " + this.getName() + ", is dir: " + directory);
                    this.documentFile = directory ? parentDoc.createDirectory(this.getName()) : parentDoc.createFile("image", this.getName());
                    Debug.log("document", "created " + (documentFile != null));
                }
                return this.documentFile;
            }
            // Walks the relative path one component at a time; missing intermediate components are
            // created as directories, and the last one as a file unless a directory was requested.
            for (int i = 0; i < parts.length; i++) {
                DocumentFile nextDocument = document.findFile(parts[i]);
                if (i == parts.length - 1 && nextDocument != null) {
                    Debug.log("document file", "replace " + nextDocument.getName());
                }

                if (nextDocument == null) {
                    if ((i >= parts.length - 1) && !directory)
                        nextDocument = document.createFile("image", parts[i]);
                    else nextDocument = document.createDirectory(parts[i]);
                }
                document = nextDocument;
            }
            this.isDirectory = directory;
            this.documentFile = document;

            return this.documentFile;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the absolute path to the ext sd card, i.e. /storage/extsdcard
     * null if there is no sd card
     */
    public String getExtSdCardFolder() {
        // Returns the first mount point whose path is a string prefix of the canonical path; an
        // IOException or no match gives null.
        if (file == null) return null;

        try {
            for (FileSystem.MountPoint mount : FileSystem.getMountPoints(context, 0)) {
                if (file.getCanonicalPath().startsWith(mount.getPath()))
                    return mount.getPath();
            }
        } catch (IOException e) {
        }
        return null;
    }

    public File getFile() {
        return file;
    }

    public String getFileExtension() {
        // Text after the last dot: "a.b.jpg" gives "jpg", and a name without a dot such as
        // "README" returns the whole name.
        String[] name = getName().split("\\.");
        return name[name.length - 1];
    }

    public String getGUIString() {
        // Only SMB entries with a non-empty username show "user@path"; all others show the
        // friendly path, so passwords are never part of this text.
        if (smbUsername == null) return getAbsolutePathFriendly();
        if (smb == null || smbUsername.equals(""))
            return getAbsolutePathFriendly();
        else
            return smbUsername + "@" + getAbsolutePath();
    }

    public InputStream getInputStream() throws IOException {
        // Order: SMB through a 16 KB buffer, then the document through the ContentResolver, then
        // the local File, then the bare Uri; an instance with none of these throws.
        if (smb != null) {
            InputStream inputStream = smb.getInputStream();
            return new BufferedInputStream(inputStream, NETWORK_CACHE);
        } else if (documentFile != null) {
            try {
                return context.getContentResolver().openInputStream(documentFile.getUri());
            } catch (Throwable e) {
                throw new IOException(e);
            }
        } else if (file != null)
            return new FileInputStream(file);
        else if (uri != null)
            return context.getContentResolver().openInputStream(uri);
        else throw new IOException("Undefined state for file " + this);
    }

    public int getMimeTypeImage() {
        // Extension checks for xmp and pmx come before the MIME checks, and thumbs.db is tested by
        // name; -1 means no specific icon applies.
        String mimeType = guessMimeType().toLowerCase();

        if (getFileExtension().equalsIgnoreCase("xmp"))
            return R.drawable.mime_xmp;
        else if (getFileExtension().equalsIgnoreCase("pmx"))
            return R.drawable.mime_pmx;
        else if (mimeType.startsWith("text/"))
            return R.drawable.mime_text;
        else if (getName().equalsIgnoreCase("thumbs.db"))
            return R.drawable.mime_other;
        else if (mimeType.startsWith("audio/"))
            return R.drawable.mime_audio;
        else if (mimeType.startsWith("application/")) {
            if (mimeType.contains("word") || mimeType.contains("excel") || mimeType.contains("-php"))
                return R.drawable.mime_text;
            else if (mimeType.contains("flac"))
                return R.drawable.mime_audio;
            else if (mimeType.contains("android"))
                return R.drawable.mime_zip;
            else if (mimeType.contains("pdf"))
                return R.drawable.mime_text;
            else if (mimeType.contains("zip") || mimeType.contains("compressed") || mimeType.contains("rar"))
                return R.drawable.mime_zip;
            return -1;
        }

        return -1;
    }

    public String getName() {
        // jcifs ends directory names with "/", which is stripped so names match local and document
        // names.
        if (smb != null) {
            try {
                String name = smb.getName();
                return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
            } catch (Throwable e) {
            }
            return "";
        }
        // The name found on the document is stored, so the provider is asked at most once.
        if (documentFile != null) {
            if (name != null)
                return name;
            name = documentFile.getName();
            if (name != null)
                return name;
        }
        if (file != null) return file.getName();
        if (name != null) return this.name;
        if (uri != null) {
            // For a bare Uri the last segment of the decoded URI string is used as the name.
            String[] parts = URLDecoder.decode(this.uri.toString()).split("/");
            return parts[parts.length - 1];
        }
        return toString();
    }

    public String getNameWithoutExtension() {
        try {
            // Removes the extension and its dot: "photo.jpg" gives "photo"; for "README" the
            // length becomes 6 - 6 - 1 = -1, substring throws and the whole name is returned.
            return getName().substring(0, getName().length() - getFileExtension().length() - 1);
        } catch (Throwable e) {
            return getName();
        }
    }

    public Uri getNativeUri() {
        return uri;
    }

    public OutputStream getOutputStream() throws IOException {
        Debug.log("file", "outputStream open " + getName());
        // The local FileOutputStream is tried first even without a File; a null file throws and
        // leads into the fallbacks below.
        if (smb != null)
            return smb.getOutputStream();
        try {
            return new FileOutputStream(file);
        } catch (Throwable e) {
            // A bare content Uri is opened for writing directly through the ContentResolver.
            if (isUri()) return context.getContentResolver().openOutputStream(uri);
            // getDocumentFile(false) may create the entry as a file; the parent is set because
            // createFileOrFolder reads it.
            if (getDocumentFile(false) != null) {
                DocumentFile oldDoc = this.documentFile;
                parent = getParentFile();
                if (parent == null) throw new IOException("Could not find parent for " + oldDoc.toString());

                // The existing document is deleted and a new one created under the same name, so
                // the stream always writes into an empty entry.
                oldDoc.delete();
                oldDoc = createFileOrFolder(false);
                if (oldDoc == null) {
                    throw new IOException("Could not generate new documentFile for " + this.documentFile);
                }
                this.documentFile = oldDoc;

                return context.getContentResolver().openOutputStream(documentFile.getUri());
            }
            throw new IOException(e);
        }
    }

    public ExtendedFile getOverwriteFilename(String name, int overwrite) {
        ExtendedFile actual = new ExtendedFile(this, name);
        // Only mode 2 looks for a free name; any other value returns the target as is, even if it
        // exists.
        if (overwrite != 2)
            return actual;
        ExtendedFile of = new ExtendedFile(actual);
        int num = 1;
        // Appends a counter before the extension until the name is free: if "a.jpg" exists the
        // next tries are "a-1.jpg", "a-2.jpg" and so on.
        while (of.exists()) {
            Log.d("ExtendedFile", "exists " + name);
            name = actual.getNameWithoutExtension() + "-" + num + "." + actual.getFileExtension();
            of = new ExtendedFile(actual.getParentFile(), name);
            num++;
        }
        return of;
    }

    public ExtendedFile getParentFile() {
        // A known parent is returned directly so document lookups keep using its name map.
        if (parent != null) return parent;
        // The SMB parent string keeps the credentials and is parsed by the (String, Context)
        // constructor with a null context.
        if (smb != null) return new ExtendedFile(getParent(), null);
        if (documentFile != null) {
            try {
                // Cuts the document URI at its last encoded slash "%2F", so "…%2FDCIM%2FCamera"
                // becomes "…%2FDCIM", and wraps it as a tree; with no "%2F" substring throws and
                // the document's own parent is used.
                String uri = documentFile.getUri().toString();
                String name = uri.substring(0, uri.lastIndexOf("%2F"));
                DocumentFile treeUri = DocumentFile.fromTreeUri(context,
                        Uri.parse(name)
                );
                return new ExtendedFile(treeUri, context);
            } catch (Throwable e) {
                e.printStackTrace();
                return new ExtendedFile(documentFile.getParentFile(), context);
            }
        }
        // Null when there is no local File either.
        return file != null ? new ExtendedFile(file.getParentFile(), context) : null;
    }

    public String getPassword() {
        return smbPassword;
    }

    public String getPathForIntent() {
        if (smb == null) {

            return getAbsolutePath();
        }
        if (hasCreditentals())
            return SMB_PREFIX + smbUsername + ":" + smbPassword + "@" + getSmbLocation();
        return getAbsolutePath();
    }

    public DataInput getRandomAccessFile() throws SmbException,
            MalformedURLException, UnknownHostException, FileNotFoundException {
        // Both handles are opened read-only.
        if (smb != null) return new SmbRandomAccessFile(smb, "r");
        return new RandomAccessFile(file, "r");
    }

    public Uri getShareUri() {
        // Prefers the document URI, which for local files on an SD card tree may create the entry,
        // then a FileProvider URI for local files, then the bare Uri.
        if (getDocumentFile() != null) {
            return getDocumentFile().getUri();
        }
        if (getFile() == null)
            return uri;
        return FileProvider.getUriForFile(
                context, "com.photomatefileprovider", getFile()
        );
    }

    public SmbFile getSmbFile() {
        return smb;
    }

    public String getUniquePath() {
        // A temp copy reports its original's path, so equals and lookups treat it as that file.
        if (actualFile != null)
            return actualFile.getUniquePath();
        if (documentFile != null)
            return documentFile.getUri().toString();
        if (uri != null)
            return uri.toString();

        if (file == null)
            return toString();
        File path = null;
        // Only the parent directory is made canonical, so a symlinked folder resolves while the
        // file name itself is kept; a path without parent or a canonicalisation error keeps the
        // path as written.
        if (file.getParent() == null)
            path = new File(file.toString());

        else {
            try {
                File parent_ = file.getParentFile().getCanonicalFile();
                path = new File(parent_, file.getName());
            } catch (IOException e) {
                path = new File(file.toString());
            }
        }
        return path.toString();
    }

    public Uri getUri() {
        // The document URI takes precedence over the native Uri given at construction.
        if (documentFile != null) {
            return documentFile.getUri();
        }
        return this.uri;
    }

    public String getUsername() {
        return smbUsername;
    }

    public String guessMimeType() {
        try {
            if (getFileExtension().toLowerCase().equals("ogg"))
                return "audio/ogg";

            String mime = URLConnection.guessContentTypeFromName(getName());
            return mime == null ? "*/*" : mime;
        } catch (Throwable e) {
        }
        return "*/*";
    }

    public String guessMimeTypeGroup() {
        return guessMimeType().split("/")[0] + "/*";
    }

    public boolean hasDocumentFile() {
        return this.documentFile != null;
    }

    public boolean isApplication() {
        return guessMimeType().startsWith("application");
    }

    public boolean isAudio() {
        return guessMimeType().startsWith("audio");
    }

    public boolean isDirectory() {
        // SMB asks the share at most until the flag is known; a failed query reads as false.
        if (smb != null) {
            if (isDirectory == null)
                updateSmb();
            return isDirectory != null && isDirectory;
        }
        if (documentFile != null) {
            if (isDirectory != null)
                return isDirectory;
            return isDirectory = documentFile.isDirectory();
        }
        if (file != null)
            return file.isDirectory();
        return false;
    }

    public boolean isExternalSDCardRoot() {
        // The primary emulated storage path is excluded before checking whether the path equals
        // one of the mount points.
        if ("/storage/emulated/0".equals(getAbsolutePath())) {
            return false;
        }
        for (FileSystem.MountPoint mp : FileSystem.getMountPoints(context, 0)) {
            if (mp.getPath().equals(getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    public boolean isFile() {
        return !isDirectory();
    }

    public boolean isJpg() {
        return guessMimeType().equals("image/jpeg");
    }

    public boolean isLibrary() {
        // True only when the local File's path string is exactly "library"; isRecycle does the
        // same with "recycle".
        return file != null && file.toString().equals("library");
    }

    public boolean isLocal() {
        return !isNetwork();
    }

    public boolean isNetwork() {
        return smb != null;
    }

    public boolean isOtherType() {
        return isVideo() || isAudio() || isText() || isApplication();
    }

    public boolean isRecycle() {
        return file != null && file.toString().equals("recycle");
    }

    public boolean isRecycled() {
        return false;
    }

    public boolean isRoot() {
        // Compares string paths only, so a document or SMB entry is never a root here.
        return getAbsolutePath().equals("/") || getAbsolutePath().equals("/storage/emulated/0");
    }

    public boolean isSupportedFormat() {
        String extension = getFileExtension();
        return isSupportedFormat(extension);
    }

    public boolean isText() {
        return guessMimeType().startsWith("text");
    }

    public boolean isUri() {
        // True only when the instance holds nothing but a Uri.
        return file == null && documentFile == null && smb == null && uri != null;
    }

    public boolean isVideo() {
        return guessMimeType().startsWith("video");
    }

    public boolean isXmpFile() {
        return getFileExtension().equalsIgnoreCase("xmp");
    }

    public long lastModified() {
        if (smb != null) {
            try {
                return smb.lastModified();
            } catch (Throwable e) {
            }
            return 0;
        }
        // Unlike getDateModified, document-only entries give 0 here.
        return file != null ? file.lastModified() : 0;
    }

    public long length() {
        // SMB errors give a length of 0.
        if (smb != null) {
            try {
                return smb.length();
            } catch (Throwable e) {
            }
            return 0;
        }
        // The size is cached after the first provider call or pre-filled by a listing.
        if (documentFile != null) {
            if (size != null)
                return size;
            return size = documentFile.length();
        }
        if (uri != null) {
            if (size != null)
                return size;
            try {
                InputStream is = getInputStream();
                // The size of a bare Uri is taken from InputStream.available() on a freshly opened
                // stream and cached; an IOException is rethrown unchecked.
                size = Long.valueOf(is.available());
                is.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return size;
        }
        return file.length();
    }

    public List<ExtendedFile> listFiles() {
        if (smb != null) {
            try {
                // SMB listing errors give null, the same as a local File.listFiles that fails.
                return fromSmbArray(this, smb.listFiles());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }
        Log.d("file", file == null ? "null" : file.toString());
        Log.d("document", documentFile == null ? "null" : documentFile.toString());
        // Document directories go through the cached provider query; local directories through
        // File.listFiles, which may also return null.
        if (documentFile != null)
            return listFilesDocument();
        else
            return fromFileArray(file.listFiles());
    }

    public List<ExtendedFile> listFiles(Context context) {
        return listFiles();
    }

    /**
     * Groups the supported {@link ExtendedFile}s by their name without extension
     * If more than one file belongs to a key, the result is added to the list
     */
    public HashMap<String, ArrayList<ExtendedFile>> listFilesMap(List<ExtendedFile> files) {
        // Groups supported files sharing a base name, so "IMG_1.jpg" and "IMG_1.dng" both land in
        // the list under "IMG_1"; every supported file is added, including single ones.
        HashMap<String, ArrayList<ExtendedFile>> ret = new HashMap<String, ArrayList<ExtendedFile>>();
        for (ExtendedFile child : files) {
            if (!child.isSupportedFormat()) continue;
            String name = child.getNameWithoutExtension();
            ArrayList<ExtendedFile> array = ret.get(name);
            if (array == null)
                array = new ArrayList<ExtendedFile>();
            array.add(child);
            ret.put(name, array);
        }
        return ret;
    }

    public List<ExtendedFile> listFolders() {
        // The context argument is ignored by listFiles(Context), so null is accepted.
        List<ExtendedFile> children = listFiles(null);
        if (children == null) return null;
        ArrayList<ExtendedFile> ret = new ArrayList<ExtendedFile>();
        for (ExtendedFile child : children)
            if (child.isDirectory())
                ret.add(child);
        return ret;
    }


    public boolean mkdir() {
        // An SMB error gives false.
        if (smb != null) {
            try {
                smb.mkdir();
                return true;
            } catch (Throwable e) {
            }
            return false;
        }
        // Under a parent document an existing name gives false, otherwise the directory is created
        // through the parent.
        if (parent != null && parent.documentFile != null) {
            DocumentFile already = parent.findDocumentFile(getName());
            if (already != null)
                return false;
            documentFile = parent.documentFile.createDirectory(getName());
            return documentFile != null;
        }
        // A failed local mkdir falls back to the SD-card document tree, which creates the
        // directory and any missing parents.
        if (file != null) {
            boolean result = file.mkdir();
            if (result == true) return true;
        }
        if (getDocumentFile(true) != null) {
            return getDocumentFile().exists();
        }
        return false;


    }

    public boolean mkdirs() {
        // A failed SMB mkdirs continues to mkdir, which tries to create the last level only.
        if (smb != null) {
            try {
                smb.mkdirs();
                return true;
            } catch (SmbException e) {
            }
        }
        // A failed local mkdirs falls back to mkdir and with it to the document tree.
        if (file != null) {
            boolean result = file.mkdirs();
            if (result == true) return true;
        }
        return mkdir();
    }

    public boolean moveFileActualCopy(ExtendedFile to, onCopyCallback callback) {
        // Passes a null context, so no XMP sidecar is copied along.
        if (ExtendedFile.copyFile(null, this, to, false, callback)) {
            // move by copy only
            if (delete())
                return true;

            // When the source cannot be deleted the copy is removed again, so the file exists only
            // at its old place and false is returned.
            to.delete();
        }
        return false;
    }

    public void prepareDocumentFileCache(List<ExtendedFile> files) {
        // Public so a caller that already holds a listing can seed the name map without another
        // query; with duplicate names the last entry wins.
        this.documentFileCache = new HashMap<>();
        for (ExtendedFile file : files) {
            documentFileCache.put(
                    file.getName(), file.documentFile
            );
        }
    }

    void rebuildDocumentCache() {
        // Must only run on an instance with a document file, because listFiles then takes the
        // document path.
        prepareDocumentFileCache(listFiles());
    }

    /**
     * Renames this file to another. May move to another folder
     *
     * @return if the move was successful
     */
    public boolean renameTo(ExtendedFile to) {
        // Uses the instance's own context and no grouping.
        return this.renameTo(to, null, context, false);
    }

    public boolean renameTo(ExtendedFile to,
                            onCopyCallback renameCallback
            , Context context
            , boolean grouped) {
        // Refuses a move onto itself and a missing source, returning false.
        if (samePathAs(to))
            return false;
        if (!exists())
            return false;
        // Both sides non-network: grouped moves the XMP sidecar first and then copies and deletes
        // the file; document moves try a rename or a provider move; local files try File.renameTo;
        // everything else copies and deletes.
        if (smb == null && !to.isNetwork()) {
            if (grouped && context != null) {
                // move the xmp file first, the file itself is moved below
                XMPInterface.getXMPFile(context, this).renameTo(XMPInterface.getXMPFile(context, to));
            } else if (documentFile != null && to.getParentFile() != null &&
                    to.getParentFile().documentFile != null
            ) {
                try {
                    DocumentFile parent;
                    // The parent document comes from the DocumentFile when it knows one, otherwise
                    // from getParentFile.
                    if (documentFile.getParentFile() != null)
                        parent = documentFile.getParentFile();
                    else parent = this.getParentFile().documentFile;
                    // possibility to just refresh name
                    if (parent.getUri().equals(to.getParentFile().documentFile.getUri()))
                        return documentFile.renameTo(to.getName());

                    // A move across directories uses DocumentsContract.moveDocument with the old
                    // and new parent URIs and succeeds when the provider returns a URI.
                    try {
                        return DocumentsContract.moveDocument(
                                context.getContentResolver(),
                                documentFile.getUri(),
                                parent.getUri(),
                                to.getParentFile().documentFile.getUri()
                        ) != null;
                    } catch (IllegalStateException e) {
                        // When the provider rejects the move, the entry is renamed in place,
                        // through DocumentsContract if DocumentFile does not support it; the
                        // parent listing is invalidated, and execution then continues to the
                        // copy-and-delete step.
                        try {
                            documentFile.renameTo(to.getName());
                        } catch (UnsupportedOperationException unsupported) {
                            Uri renamed = DocumentsContract.renameDocument(
                                    getContext().getContentResolver(),
                                    documentFile.getUri(), to.getName());
                            if (renamed != null)
                                documentFile = DocumentFile.fromSingleUri(getContext(), renamed);
                        }
                        // The cached name is updated because getName returns it ahead of the
                        // provider's name.
                        name = to.getName();
                        if (this.parent != null)
                            this.parent.clearFileListCache();
                    }
                } catch (FileNotFoundException e) {
                    Log.d("ExtendedFile", "move failed " + e);
                }
            } else if (file != null && to.getFile() != null) {
                if (file.renameTo(to.getFile())) return true;
                return moveFileActualCopy(to, renameCallback);
            }
            // Fallback for every local case that did not return above: copy to the target, then
            // delete the source.
            return moveFileActualCopy(to, renameCallback);

        } else {// smb source or network target
            // For SMB a jcifs rename is tried when equalsServer is true; errors are ignored and
            // the copy-and-delete step runs afterwards.
            if (equalsServer(to))
                try {
                    smb.renameTo(to.getSmbFile());
                } catch (Exception e) {
                }
            return moveFileActualCopy(to, renameCallback);
        }
    }

    public void resetParent() {
        this.parent = null;
    }

    /**
     * Check if this file has the same absolute path
     */
    public boolean samePathAs(ExtendedFile file) {
        // Compares absolute paths as strings; a null argument is never the same path.
        if (file == null) return false;
        return getAbsolutePath().equals(file.getAbsolutePath());
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * Builds a short version of path if it is to long
     */
    public String shortFolder() {
        // The recycle folder shows a localized name when a context is set.
        String fullPath = getAbsolutePathFriendly();
        if (isRecycle() && context != null)
            return context.getString(R.string.recycleFolder);
        String[] parts = fullPath.split("/");
        // Paths with fewer than five "/"-separated parts are shown in full; for SMB the parts are
        // counted again without the prefix and fewer than three are shown in full.
        if (parts.length < 5) return fullPath;
        if (fullPath.startsWith(SMB_PREFIX)) {
            parts = fullPath.substring(SMB_PREFIX.length()).split("/");

            if (parts.length < 3) return fullPath;
            return SMB_PREFIX + parts[0] + "/.../" + parts[parts.length - 1];
        }
        return parts[0] + "/" + parts[1] + "/" + parts[2] + "/.../" + parts[parts.length - 1];
    }

    @Override
    public String toString() {
        // SMB paths include the encoded credentials so the string can be passed back to the String
        // constructor; other backends give document URI, file path or Uri, in that order.
        if (smb != null) {
            if (hasCreditentals()) {
                return buildFile(smb.getPath(), smbUsername, smbPassword);
            } else return buildFile(smb.getPath());
        }
        if (documentFile != null) return documentFile.getUri().toString();
        if (file != null) return file.toString();
        if (uri != null) return uri.toString();
        return "";
    }

    public String toStringClean() {
        String from = toString();
        if (from.startsWith("file://"))
            return from.substring("file://".length());
        else return from;
    }


    public void writeStream(InputStream is) throws IOException {
        // The input stream is read until it returns no bytes; it is left open for the caller,
        // while the output stream is closed here.
        OutputStream os = getOutputStream();
        while (true) {
            // A new chunk array is allocated on each pass of the loop.
            byte[] bytes = new byte[COPY_BLOCK_SIZE];
            int read = is.read(bytes);
            if (read > 0)
                os.write(bytes, 0, read);
            else break;
        }
        os.close();
    }

    /**
     * Writes a string to the file
     */
    public boolean writeString(String s) {
        try {
            OutputStream os = getOutputStream();
            // Encoded with the platform default charset of String.getBytes.
            os.write(s.getBytes());
            os.close();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Progress receiver for copyFile: subclasses get values already scaled into a display unit.
     */
    public static abstract class onCopyCallback {
        public abstract void onCopy(double current, double total, String unit);

        /**
         * Same as {@link #onCopy(double, double, String)} but just takes in bytes
         * Also linebreaks between KB and MB (i.e. 10.23MB instead of 10234KB
         */
        public final void onCopy(long current, long total) {
            // Both values are divided by the same factor so they share one unit, taken from the
            // total.
            double size = total;
            double currentCopy = current;
            int i = 0;
            while (i < 5) {
                // Scaling stops at 10 KB instead of 1 KB: 20,000,000 of which 5,000,000 copied
                // gives 19531.25 and 4882.81 after one step, then 19.07 and 4.77 in MB.
                if (size <= 1024 * 10) break;
                size /= 1024;
                currentCopy /= 1024;
                i++;
            }

            // Values are rounded to two decimals only after scaling; plain byte counts stay as
            // they are.
            if (i > 0) {
                size = Math.round(size * 100) / 100.0;
                currentCopy = Math.round(currentCopy * 100) / 100.0;
            }

            onCopy(currentCopy, size, UNITS[i]);
        }
    }

}
