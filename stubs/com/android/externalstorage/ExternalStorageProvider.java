// Stand-in for the device's external-storage documents provider (authority
// com.android.externalstorage.documents): one root "primary" over
// Environment.getExternalStorageDirectory(); document ids are "primary:" + the relative path.
package com.android.externalstorage;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

public class ExternalStorageProvider extends DocumentsProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String ROOT_ID = "primary";

    private static final String[] DEFAULT_ROOT_PROJECTION = new String[]{
            Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_TITLE, Root.COLUMN_DOCUMENT_ID,
            Root.COLUMN_AVAILABLE_BYTES};
    private static final String[] DEFAULT_DOCUMENT_PROJECTION = new String[]{
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    @Override
    public boolean onCreate() {
        return true;
    }

    private static File rootDir() {
        return Environment.getExternalStorageDirectory();
    }

    private static File fileFor(String docId) throws FileNotFoundException {
        int colon = docId.indexOf(':');
        if (colon < 0 || !ROOT_ID.equals(docId.substring(0, colon))) {
            throw new FileNotFoundException("No root for " + docId);
        }
        String path = docId.substring(colon + 1);
        return path.isEmpty() ? rootDir() : new File(rootDir(), path);
    }

    private static String docIdFor(File file) {
        String root = rootDir().getAbsolutePath();
        String path = file.getAbsolutePath();
        return ROOT_ID + ":" + (path.equals(root) ? "" : path.substring(root.length() + 1));
    }

    private static void addRow(MatrixCursor cursor, String docId, File file) {
        // Write and delete are offered for every file; the device provider offers them only when
        // the file can be written.
        int flags = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_WRITE;
        String mimeType;
        if (file.isDirectory()) {
            mimeType = Document.MIME_TYPE_DIR;
            flags |= Document.FLAG_DIR_SUPPORTS_CREATE;
        } else {
            mimeType = URLConnection.guessContentTypeFromName(file.getName());
            if (mimeType == null) {
                mimeType = "application/octet-stream";
            }
        }
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, docId);
        row.add(Document.COLUMN_MIME_TYPE, mimeType);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        row.add(Document.COLUMN_FLAGS, flags);
        row.add(Document.COLUMN_SIZE, file.length());
    }

    // A device's ContentResolver turns a query with selection arguments into the Bundle form before
    // it reaches a provider; Robolectric's hands the form with a CancellationSignal on as is, so it
    // is turned here. (Its form without one reaches DocumentsProvider's final query, which refuses.)
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder, CancellationSignal signal) {
        return query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), signal);
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DEFAULT_ROOT_PROJECTION);
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Root.COLUMN_ROOT_ID, ROOT_ID);
        row.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD | Root.FLAG_LOCAL_ONLY);
        // The title is fixed here; the device provider takes it from the storage volume's
        // description.
        row.add(Root.COLUMN_TITLE, "Internal storage");
        row.add(Root.COLUMN_DOCUMENT_ID, ROOT_ID + ":");
        row.add(Root.COLUMN_AVAILABLE_BYTES, rootDir().getFreeSpace());
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        File file = fileFor(documentId);
        if (!file.exists()) {
            throw new FileNotFoundException("Missing file for " + documentId);
        }
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        addRow(cursor, documentId, file);
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        File parent = fileFor(parentDocumentId);
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        File[] children = parent.listFiles();
        if (children != null) {
            for (File child : children) {
                addRow(cursor, docIdFor(child), child);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        // Like the device, a name already taken becomes "name (1).ext", "name (2).ext", ...; each
        // name is taken in one step (mkdir, createNewFile), so two callers at once get two names.
        File parent = fileFor(parentDocumentId);
        int dot = displayName.lastIndexOf('.');
        String base = dot > 0 ? displayName.substring(0, dot) : displayName;
        String extension = dot > 0 ? displayName.substring(dot) : "";
        for (int n = 0; ; n++) {
            File file = new File(parent, n == 0 ? displayName : base + " (" + n + ")" + extension);
            boolean created;
            if (Document.MIME_TYPE_DIR.equals(mimeType)) {
                created = file.mkdir();
            } else {
                try {
                    created = file.createNewFile();
                } catch (IOException e) {
                    created = false;
                }
            }
            if (created) {
                return docIdFor(file);
            }
            if (!file.exists()) {
                throw new IllegalStateException("Failed to create " + file);
            }
        }
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        File file = fileFor(documentId);
        if (!deleteAll(file)) {
            throw new IllegalStateException("Failed to delete " + file);
        }
    }

    private static boolean deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        return file.delete();
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.equals(parentDocumentId)
                || (parentDocumentId.endsWith(":") && documentId.startsWith(parentDocumentId))
                || documentId.startsWith(parentDocumentId + "/");
    }
}
