/*
 * SQLite helper for posts.db with a single users table that has no key; callers empty it with
 * deleteAll and refill it one row at a time with insert.
 */
package mideno.instasave.helperclasses.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The users of the remote config's list.
 */
public class PostStore extends SQLiteOpenHelper {

    public PostStore(Context context) {
        super(context, "posts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or constraint, so inserting the same user twice stores two rows.
        db.execSQL("CREATE TABLE users(id TEXT, username TEXT, full_name TEXT, picture TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteAll() {
        // A null where clause removes every row.
        getWritableDatabase().delete("users", null, null);
    }

    public void insert(String id, String username, String fullName, String picture) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("username", username);
        values.put("full_name", fullName);
        values.put("picture", picture);
        // Each call adds exactly one row; a null field is stored as NULL.
        getWritableDatabase().insert("users", null, values);
    }
}
