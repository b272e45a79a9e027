package documents;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;

/**
 * Stand-in for androidx.documentfile.provider.DocumentFile with its single-document (kind 0) and
 * tree-document (kind 1) forms in one class, as the decompiled code uses them: it makes documents
 * inside a tree itself (new FolderResolver(parent), then context and uri). The queries on one
 * document are handed on to support-v4's DocumentFile.fromSingleUri; the tree operations (create,
 * list, rename) go to DocumentsContract, because support-v4's DocumentFile cannot stand for a
 * document inside a tree (its fromTreeUri always names the tree's root document).
 */
public class FolderResolver {

    /** 0: a single document (SingleDocumentFile), 1: a document inside a granted tree (TreeDocumentFile). */
    public int kind = 1;
    public final FolderResolver parent;
    public Context context;
    public Uri uri;

    public FolderResolver(FolderResolver parent) {
        this.parent = parent;
    }

    private FolderResolver(FolderResolver parent, Context context, Uri uri, int kind) {
        this.parent = parent;
        this.context = context;
        this.uri = uri;
        this.kind = kind;
    }

    /** DocumentFile.fromTreeUri: the document a tree uri (or a document uri inside a tree) names. */
    public static FolderResolver fromTreeUri(Context context, Uri treeUri) {
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        if (DocumentsContract.isDocumentUri(context, treeUri)) {
            documentId = DocumentsContract.getDocumentId(treeUri);
        }
        if (documentId == null) {
            throw new IllegalArgumentException("Could not get document ID from Uri: " + treeUri);
        }
        Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
        if (documentUri == null) {
            throw new NullPointerException("Failed to build documentUri from a tree: " + treeUri);
        }
        return new FolderResolver(null, context, documentUri, 1);
    }

    public Uri getUri() {
        return uri;
    }

    /** This document as support-v4's DocumentFile, for the queries on it. */
    private DocumentFile document() {
        return DocumentFile.fromSingleUri(context, uri);
    }

    public String getName() {
        return document().getName();
    }

    public boolean isDirectory() {
        return document().isDirectory();
    }

    public long length() {
        return document().length();
    }

    public boolean exists() {
        return document().exists();
    }

    public boolean delete() {
        try {
            return document().delete();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean renameTo(String displayName) {
        if (kind == 0) {
            throw new UnsupportedOperationException();
        }
        try {
            Uri result = DocumentsContract.renameDocument(context.getContentResolver(), uri, displayName);
            if (result != null) {
                uri = result;
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /** Creates a file in this folder; the mime type follows the name's extension. */
    public FolderResolver createFile(String displayName) {
        // Unlike DocumentFile.createFile, which takes the mime type from its caller, this takes
        // only a name; a name with no dot, or an extension MimeTypeMap does not know, gets
        // application/octet-stream.
        String mimeType = null;
        int dot = displayName.lastIndexOf('.');
        if (dot >= 0) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(displayName.substring(dot + 1).toLowerCase());
        }
        return createDocument(mimeType != null ? mimeType : "application/octet-stream", displayName);
    }

    public FolderResolver createDirectory(String displayName) {
        return createDocument(DocumentsContract.Document.MIME_TYPE_DIR, displayName);
    }

    private FolderResolver createDocument(String mimeType, String displayName) {
        if (kind == 0) {
            throw new UnsupportedOperationException();
        }
        try {
            Uri result = DocumentsContract.createDocument(context.getContentResolver(), uri, mimeType, displayName);
            return result != null ? new FolderResolver(this, context, result, 1) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public FolderResolver[] listFiles() {
        if (kind == 0) {
            throw new UnsupportedOperationException();
        }
        final ContentResolver resolver = context.getContentResolver();
        final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        final ArrayList<FolderResolver> results = new ArrayList<>();
        Cursor c = null;
        try {
            c = resolver.query(childrenUri, new String[] { DocumentsContract.Document.COLUMN_DOCUMENT_ID }, null, null, null);
            while (c != null && c.moveToNext()) {
                final String documentId = c.getString(0);
                results.add(new FolderResolver(this, context, DocumentsContract.buildDocumentUriUsingTree(uri, documentId), 1));
            }
        } catch (Exception e) {
            android.util.Log.w("DocumentFile", "Failed query: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return results.toArray(new FolderResolver[0]);
    }
}
