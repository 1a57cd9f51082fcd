/*
 * Serves one folder on disk through the DocumentsContract protocol, standing in for the system
 * document picker in tests. serve registers the provider under AUTHORITY and puts the folder in a
 * static field that every method reads, so serve must run before any URI is resolved. Document IDs
 * are "tree" for the folder itself and "tree/<name>" for a file in it; query answers both single
 * documents and children listings, call creates files and openFile opens them. The other
 * ContentProvider operations return null or 0.
 */
package app.reader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * A folder on this machine served as a document tree: what the system's document picker hands the
 * app when the user picks a folder (tree "tree") or files in it ("tree/<name>").
 */
public class FolderDocumentsProvider extends ContentProvider {
    static final String AUTHORITY = "org.zendalin.blb.test.documents";
    /**
     * Shared by every instance; a later call to serve replaces it.
     */
    static File folder;

    /** Registers the provider over folder; returns the tree URI the picker gives. */
    static Uri serve(File folder) {
        FolderDocumentsProvider.folder = folder;
        // Creating the folder gives query's listFiles a directory to read.
        folder.mkdirs();
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "tree");
    }

    static Uri document(String name) {
        return DocumentsContract.buildDocumentUri(AUTHORITY, "tree/" + name);
    }

    private static File file(String documentId) {
        // substring(5) drops the five-character "tree/" prefix, so "tree/a.txt" maps to a.txt in
        // the folder.
        return "tree".equals(documentId) ? folder : new File(folder, documentId.substring(5));
    }

    private static void addRow(MatrixCursor cursor, String documentId) {
        File file = file(documentId);
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_FLAGS, file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE)
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    private static MatrixCursor cursor(String[] projection) {
        // With no projection, the cursor gets the six columns addRow fills.
        return new MatrixCursor(projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID,
                Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A document (…/document/<id>) or a folder's children (…/document/<id>/children). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = cursor(projection);
        String documentId = DocumentsContract.getDocumentId(uri);
        // A last path segment of "children" marks a listing; each child gets a "tree/<name>" ID
        // built from its name alone.
        if ("children".equals(uri.getLastPathSegment())) {
            for (File child : file(documentId).listFiles()) {
                addRow(cursor, "tree/" + child.getName());
            }
        } else {
            addRow(cursor, documentId);
        }
        return cursor;
    }

    /** DocumentsContract.createDocument: a new empty file in the folder. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The parent tree URI comes back inside the new document's URI, so results stay under the
        // same tree.
        Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
        String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
        try {
            new File(folder, name).createNewFile();
        } catch (IOException e) {
            // A failed create answers with null instead of a URI.
            return null;
        }
        Bundle out = new Bundle();
        out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, "tree/" + name));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string, such as "r" or "rw", is parsed into open flags for the mapped file.
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
