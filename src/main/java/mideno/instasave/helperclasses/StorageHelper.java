/*
 * Static hub for state that several screens and services share: the post history and video
 * download lists, the screen size, and storage settings kept in preferences. The download location
 * is one stored string: a folder path, or a tree URI once the document tree flag is set. The
 * folder, scan and path helpers build on it. The class also formats download progress and checks
 * URLs before downloading.
 */
package mideno.instasave.helperclasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import mideno.instasave.helperclasses.database.DownloadStore;
import mideno.instasave.helperclasses.database.PostStore;
import mideno.instasave.models.DownloadItem;
import mideno.instasave.models.DownloadItem2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The lists the screens and services share, and the app's storage settings.
 */
public class StorageHelper {
    /** Starts one download of DownloadService. */
    public static final String ACTION_DOWNLOAD = "mideno.instasave.action.download";
    public static final String ACTION_STOP = "mideno.instasave.action.stop";

    /** The history of fetched posts, newest first. */
    public static ArrayList<DownloadItem2> posts = new ArrayList<>();
    /** The video downloads of the DOWNLOADS tab. */
    public static ArrayList<DownloadItem> downloads = new ArrayList<>();

    public static int screenWidth;
    public static int screenHeight;

    /**
     * Preference file for the download location and the tree flag; the service state lives in a
     * separate file.
     */
    private static final String SETTINGS = "storage_settings";
    private static final String EXTERNAL_STORAGE_DOCUMENTS = "com.android.externalstorage.documents";

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    /** The service state FetchingService reads back from "Service_Name" / "Service_Key". */
    public static void setServiceRunning(Context context, boolean running) {
        // commit writes synchronously, so a read straight afterwards sees the new value.
        context.getSharedPreferences("Service_Name", Context.MODE_PRIVATE).edit().putBoolean("Service_Key", running).commit();
    }

    public static boolean isServiceEnabled(Context context) {
        return context.getSharedPreferences("Service_Name", Context.MODE_PRIVATE).getBoolean("Service_Key", false);
    }

    /** A folder path, or a document tree URI once one is picked; the external storage root at first. */
    public static String getDownloadPath(Context context) {
        return settings(context).getString("download_path", Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static void setDownloadPath(Context context, String path) {
        settings(context).edit().putString("download_path", path).commit();
    }

    public static void setUsingDocumentTree(Context context, boolean using) {
        settings(context).edit().putBoolean("document_tree", using).commit();
    }

    /**
     * Reports only the flag written by setUsingDocumentTree; the stored path string is not
     * examined.
     */
    public static boolean isTreeUriSet(Context context) {
        return settings(context).getBoolean("document_tree", false);
    }

    /**
     * Returns the same stored string as getDownloadPath, which is a URI only while isTreeUriSet is
     * true.
     */
    public static String getTreeUri(Context context) {
        return getDownloadPath(context);
    }

    public static File getVideoFolder(Context context) {
        // Appends the videos subfolder to the stored download location; the folder is not created
        // here.
        return new File(getDownloadPath(context) + "/InstaSave/videos");
    }

    public static File getPhotoFolder(Context context) {
        return new File(getDownloadPath(context) + "/InstaSave/photos");
    }

    /** Tells the media scanner about a saved or deleted file; a document URI is scanned by its path. */
    public static void scanFile(Context context, String path, String mimeType) {
        if (path.startsWith("content://")) {
            // The media scanner takes file paths, so a document URI is first mapped to one.
            path = getPathFromUri(context, Uri.parse(path));
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType}, null);
    }

    public static void scanFile(Context context, File file, String mimeType) {
        scanFile(context, file.getPath(), mimeType);
    }

    public static Typeface loadTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /** The file path of an external storage document or tree URI; other URIs give their path. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (!EXTERNAL_STORAGE_DOCUMENTS.equals(uri.getAuthority())) {
            return uri.getPath();
        }
        // For a URI ending in tree/primary:Download, the last segment splits into "primary" and
        // "Download", giving the external storage root plus "/Download". An id such as
        // "ABCD-1234:Music" gives "/storage/ABCD-1234/Music". With no colon, or nothing after it,
        // the volume root itself is returned.
        List<String> segments = uri.getPathSegments();
        String[] documentId = segments.get(segments.size() - 1).split(":", 2);
        String volume = "primary".equals(documentId[0]) ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + documentId[0];
        return documentId.length < 2 || documentId[1].isEmpty() ? volume : volume + "/" + documentId[1];
    }

    /** "1.23/4.56 MB" */
    public static String formatProgress(long done, long total) {
        // 1048576 is 1024 × 1024, so 1572864 of 3145728 bytes prints "1.50/3.00 MB"; Locale.US
        // keeps the decimal separator a dot.
        return String.format(Locale.US, "%.2f/%.2f MB", done / 1048576f, total / 1048576f);
    }

    public static int calculatePercent(long done, long total) {
        // A zero total gives 0 instead of dividing by zero, and long arithmetic keeps done * 100
        // from overflowing; for example 512 of 2048 gives 25.
        return total == 0 ? 0 : (int) (done * 100 / total);
    }

    /** Instagram links over http or https. */
    public static boolean isSupportedUrl(String url) {
        // The scheme check ignores case; the domain check does not, and it matches anywhere in the
        // URL.
        return url.matches("(?i)https?://.*") && url.contains("instagram.com/");
    }

    /** True when the URL is already among the video downloads. */
    public static boolean isAlreadyDownloaded(String url) {
        for (DownloadItem item : downloads) {
            // Exact string comparison over the list, so the same video with different query
            // parameters counts as new; url must be non-null.
            if (url.equals(item.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /** Fills posts with the stored history, newest first. */
    public static void loadPosts(Context context, PostStore postStore, DownloadStore downloadStore) {
        // Clearing first keeps the shared list from doubling when it is loaded repeatedly.
        posts.clear();
        posts.addAll(downloadStore.getHistory());
    }
}
