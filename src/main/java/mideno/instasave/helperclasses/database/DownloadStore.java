/*
 * SQLite helper for downloads.db at schema version 1, holding four tables: fetched-post history,
 * downloaded media paths, video download items keyed by id, and a PATH table. Readers build model
 * objects from cursors in a fixed column order. Writers insert, replace or delete rows. Every call
 * opens the writable or readable database when it is needed.
 */
package mideno.instasave.helperclasses.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mideno.instasave.models.DownloadItem;
import mideno.instasave.models.DownloadItem2;
import mideno.instasave.models.DownloadedMedia;

import java.util.ArrayList;

/**
 * The app's downloads database: the history of fetched posts, the downloaded media, the video
 * download items and the picked download paths.
 */
public class DownloadStore extends SQLiteOpenHelper {

    public DownloadStore(Context context) {
        super(context, "downloads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The two My downloads tabs open their stores at once, so both may find a new database.
        db.execSQL("CREATE TABLE IF NOT EXISTS history(_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, image_url TEXT,"
                + " video_url TEXT, profile_pic_url TEXT, caption TEXT, post_url TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS media(_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, is_document INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS downloads(id INTEGER PRIMARY KEY, url TEXT, file_name TEXT, total_size INTEGER,"
                + " destination TEXT, progress INTEGER, status INTEGER, speed TEXT, size_text TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS PATH(path TEXT)");
    }

    /**
     * An existing database keeps its tables unchanged; this method runs only if the constructor's
     * version number rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addItem(DownloadItem2 item) {
        ContentValues values = new ContentValues();
        values.put("username", item.getUsername());
        values.put("image_url", item.getImageUrl());
        values.put("video_url", item.getVideoUrl());
        values.put("profile_pic_url", item.getProfilePicUrl());
        values.put("caption", item.getCaption());
        values.put("post_url", item.getPostUrl());
        // Each row gets an increasing _id, which getHistory uses for its newest-first order.
        getWritableDatabase().insert("history", null, values);
    }

    /** The history, newest first. */
    public ArrayList<DownloadItem2> getHistory() {
        ArrayList<DownloadItem2> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT username, image_url, video_url, profile_pic_url,"
                + " caption, post_url FROM history ORDER BY _id DESC", null);
        // Columns are read by position, so the getString indexes must follow the order of the
        // SELECT list.
        while (cursor.moveToNext()) {
            DownloadItem2 item = new DownloadItem2();
            item.setUsername(cursor.getString(0));
            item.setImageUrl(cursor.getString(1));
            item.setVideoUrl(cursor.getString(2));
            item.setProfilePicUrl(cursor.getString(3));
            item.setCaption(cursor.getString(4));
            item.setPostUrl(cursor.getString(5));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    public void removeDownload(String imageUrl) {
        // Deletes every history row with that image URL, so duplicates go together; a URL with no
        // rows changes nothing.
        getWritableDatabase().delete("history", "image_url = ?", new String[]{imageUrl});
    }

    public void clearHistory() {
        getWritableDatabase().delete("history", null, null);
    }

    /** Records a downloaded file: a path, or a document URI. */
    public void addDownload(Context context, String path) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("is_document", path.startsWith("content://") ? 1 : 0);
        getWritableDatabase().insert("media", null, values);
    }

    /** The downloaded media, oldest first. */
    public ArrayList<DownloadedMedia> getAllMedia() {
        ArrayList<DownloadedMedia> media = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT path, is_document FROM media ORDER BY _id", null);
        while (cursor.moveToNext()) {
            // getInt(1) == 1 restores the flag, and any other stored value reads as false.
            media.add(new DownloadedMedia(cursor.getString(0), cursor.getInt(1) == 1));
        }
        cursor.close();
        return media;
    }

    public void removeMedia(String path) {
        // Matches the exact stored string, path or URI, and removes every row that has it.
        getWritableDatabase().delete("media", "path = ?", new String[]{path});
    }

    /** Stores the item's current state under its id. */
    public void save(DownloadItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("url", item.getUrl());
        values.put("file_name", item.getFileName());
        values.put("total_size", item.getTotalSize());
        values.put("destination", item.getDestination());
        values.put("progress", item.getProgress());
        values.put("status", item.getStatus());
        values.put("speed", item.getSpeed());
        values.put("size_text", item.getSizeText());
        // CONFLICT_REPLACE makes this an upsert on id: a new id adds a row, and an existing id has
        // its whole row replaced by the current values.
        getWritableDatabase().insertWithOnConflict("downloads", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void executeQuery(String query) {
        // Runs one SQL statement that returns no rows, on the writable database.
        getWritableDatabase().execSQL(query);
    }
}
