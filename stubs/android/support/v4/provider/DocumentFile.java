// Stand-in for the support library's DocumentFile: one document of a documents provider, reached
// through android.provider.DocumentsContract and the ContentResolver (queries in the Bundle form,
// the one a DocumentsProvider answers).
package android.support.v4.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import java.io.FileNotFoundException;

public class DocumentFile {
    private final Context context;
    private final Uri uri;

    private DocumentFile(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * Unlike the library's single-document file, this one also takes findFile, createFile and
     * createDirectory instead of throwing UnsupportedOperationException.
     */
    public static DocumentFile fromSingleUri(Context context, Uri singleUri) {
        return new DocumentFile(context, singleUri);
    }

    // the tree's root document
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        return new DocumentFile(context, DocumentsContract.buildDocumentUriUsingTree(treeUri,
                DocumentsContract.getTreeDocumentId(treeUri)));
    }

    public Uri getUri() {
        return uri;
    }

    // the child with that display name, or null
    public DocumentFile findFile(String displayName) {
        // A failing query throws out of here; the library catches it and finds nothing.
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        Cursor cursor = context.getContentResolver().query(children, new String[]{
                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                DocumentsContract.Document.COLUMN_DISPLAY_NAME}, (Bundle) null, null);
        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                if (displayName.equals(cursor.getString(1))) {
                    return new DocumentFile(context, DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0)));
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public DocumentFile createDirectory(String name) {
        return createFile(DocumentsContract.Document.MIME_TYPE_DIR, name);
    }

    public DocumentFile createFile(String mimeType, String name) {
        try {
            Uri created = DocumentsContract.createDocument(context.getContentResolver(), uri, mimeType, name);
            return created != null ? new DocumentFile(context, created) : null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public long length() {
        try {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{DocumentsContract.Document.COLUMN_SIZE}, (Bundle) null, null);
            try {
                return cursor.moveToFirst() ? cursor.getLong(0) : 0;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean delete() {
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean exists() {
        try {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, (Bundle) null, null);
            try {
                return cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
