// Stand-in for the support library's DocumentFile (shortened name a_2): one document of a
// documents provider, reached through android.provider.DocumentsContract and the ContentResolver
// (queries in the Bundle form, the one a DocumentsProvider answers).
package android.support.v4.g;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import java.io.FileNotFoundException;

public class a_2 {
    private final Context context;
    private final Uri uri;

    private a_2(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    // fromSingleUri
    public static a_2 a(Context context, Uri singleUri) {
        return new a_2(context, singleUri);
    }

    // fromTreeUri: the tree's root document
    public static a_2 b(Context context, Uri treeUri) {
        return new a_2(context, DocumentsContract.buildDocumentUriUsingTree(treeUri,
                DocumentsContract.getTreeDocumentId(treeUri)));
    }

    // getUri
    public Uri a() {
        return uri;
    }

    // findFile: the child with that display name, or null
    public a_2 b(String displayName) {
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
                    return new a_2(context, DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0)));
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    // createDirectory
    public a_2 a(String name) {
        return a(DocumentsContract.Document.MIME_TYPE_DIR, name);
    }

    // createFile
    public a_2 a(String mimeType, String name) {
        try {
            Uri created = DocumentsContract.createDocument(context.getContentResolver(), uri, mimeType, name);
            return created != null ? new a_2(context, created) : null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    // length
    public long c() {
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

    // delete
    public boolean d() {
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            return false;
        }
    }

    // exists
    public boolean e() {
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
