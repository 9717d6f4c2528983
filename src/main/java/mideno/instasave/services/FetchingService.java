/*
 * Watches the clipboard and turns each newly copied post link into saved list items and, if
 * enabled, downloaded media. Every text clip is rebroadcast locally under "receverr". The receiver
 * registered in onCreate keeps only new, valid, supported links, remembers the last one in
 * preferences and starts a PageFetchThread. That thread loads the page with Jsoup, parses the JSON
 * assigned to window._sharedData into one DownloadItem2 per child or one per single post, and adds
 * each to StorageHelper.posts and the DownloadStore before broadcasting "wonder.updateui". When
 * the "Service_Key" preference is on, each item starts a MediaDownloadThread that streams the file
 * and shows a progress notification.
 */
package mideno.instasave.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import mideno.instasave.R;
import mideno.instasave.activities.MainActivity;
import mideno.instasave.activities.MyDownloadsActivity;
import mideno.instasave.models.DownloadItem2;
import mideno.instasave.helperclasses.database.DownloadStore;
import mideno.instasave.helperclasses.StorageHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Not bindable: callers drive it only through startService intents, whose action switches
 * foreground mode on or off.
 */
public class FetchingService extends Service {

    /**
     * Set in onCreate and used both to register the listener and, in broadcastClipboardText, to
     * read the current clip; onDestroy removes the listener from it.
     */
    ClipboardManager clipboardManager;
    /**
     * The same instance must be passed to registerReceiver in onCreate and unregisterReceiver in
     * onDestroy for unregistering to take effect.
     */
    ClipBoardChangeRecever receiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service exists only while started.
        return null;
    }

    @Override
    public void onCreate() {
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The listener fires on every primary clip change while this service instance exists,
        // including clips this app sets itself.
        clipboardManager.addPrimaryClipChangedListener(clipListener);

        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(getApplicationContext());
        // The context constructor is used because it sets downloadStore, which the fetch and
        // download threads write to.
        receiver = new ClipBoardChangeRecever(getApplicationContext());

        IntentFilter filter = new IntentFilter();
        // Must match the action set in broadcastClipboardText, or copied text never reaches the
        // receiver.
        filter.addAction("receverr");
        mgr.registerReceiver(receiver, filter);

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // Exceptions from removing the listener or unregistering are swallowed, so super.onDestroy
        // still runs.
        try {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        } catch (Exception e){

        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as a sticky restart delivers, or an intent with no action throws
        // NullPointerException here; the catch prints it and the method still returns
        // START_STICKY.
        try {
            if (intent.getAction().equals("mideno.instasaver.foregroundservice.action.startforeground")) {
                // Records the running state through StorageHelper before the foreground
                // notification is posted.
                StorageHelper.setServiceRunning(getApplicationContext(),true);
                StorageHelper.setServiceRunning(getApplicationContext(),true);
                Toast.makeText(this, "InstaSave service started", Toast.LENGTH_SHORT).show();
                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.setAction("mideno.instasaver.foregroundservice.action.main");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 0 and no flags; tapping the notification opens MainActivity in a
                // fresh task.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                notification = new Notification.Builder(getApplicationContext())
                        .setContentTitle("InstaSave")
                        .setTicker("InstaSave service on")
                        .setContentText("Service is on. Copy Share Url to instant download")
                        .setSmallIcon(R.drawable.notification)
                        .setContentIntent(pendingIntent)
                        .setOngoing(true).build();
                // Id 1001 names the ongoing notification; stopForeground(true) in the stop branch
                // removes it.
                startForeground(1001,notification);
            } else if (intent.getAction().equals("mideno.instasaver.foregroundservice.action.stopforeground")) {
                StorageHelper.setServiceRunning(getApplicationContext(),false);
                // Leaves foreground mode and removes the notification without stopping the
                // service, so the clipboard listener keeps running.
                stopForeground(true);
                // This intent has no action, so the resulting onStartCommand call takes the
                // NullPointerException path and only returns START_STICKY.
                startService(new Intent(MainActivity.instance, FetchingService.class));
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent on that restart.
        return START_STICKY;
    }


    /**
     * Built in the start branch of onStartCommand and passed to startForeground.
     */
    Notification notification;
    /**
     * Kept in a field so onDestroy can remove the same listener instance that onCreate added.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            broadcastClipboardText();
        }
    };

    /**
     * Does no filtering: it only reads the clip as text and sends it on, leaving every check to
     * the receiver.
     */
    private void broadcastClipboardText() {
        Context context = getApplicationContext();
        CharSequence clipText = clipboardManager.getText();
        // clips without text (images, uris) carry nothing to fetch
        if (clipText == null)
            return;
        String plainTextClip = clipText.toString();

        // A local broadcast stays inside this app's process, so only the receiver registered in
        // onCreate sees the clip.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        // The receiver reads the text back from the "path" extra.
        intent.putExtra("path", plainTextClip);
        intent.setAction("receverr");
        manager.sendBroadcast(intent);
    }

    /**
     * Static nested receiver that checks each clip and starts a PageFetchThread for new post
     * links; it owns the DownloadStore the fetch and download threads share.
     */
    static public class ClipBoardChangeRecever extends BroadcastReceiver {

        ClipBoardChangeRecever(Context context) {
            downloadStore = new DownloadStore(context);
        }

        /**
         * Public no-argument constructor for the platform to instantiate the receiver; it leaves
         * downloadStore unset, so only the context constructor prepares it for fetching.
         */
        public ClipBoardChangeRecever() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("receverr")) {

                String path = intent.getStringExtra("path");

                Log.d("receverpath", path);

                // "path_key" in the "path_name" preferences holds the last link accepted;
                // forgetLink clears it after a failed fetch.
                SharedPreferences preferences = context.getSharedPreferences("path_name",
                        Context.MODE_PRIVATE);

                // Drops repeats of the last accepted link: copying link A twice fetches once,
                // while copying A, then B, then A again fetches A twice, since only one link is
                // kept.
                if (!path.equals(preferences.getString("path_key",""))) {

                    // Plain text or unsupported URLs leave the stored link unchanged, so copying
                    // other text in between does not allow a repeat fetch.
                    if (URLUtil.isValidUrl(path) && StorageHelper.isSupportedUrl(path)) {
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("path_key", path);
                        // commit writes synchronously, so the link is stored before the fetch
                        // thread can reach forgetLink.
                        edit.commit();
                        // Only links containing the post path start a fetch; other supported URLs
                        // are remembered but fetch nothing.
                        if (path.contains("https://www.instagram.com/p/")) {
                            new PageFetchThread(context, path).start();
                        }
                    }
                }
            }
        }

        /**
         * Set only by the context constructor; every item stored by PageFetchThread and every
         * finished download in MediaDownloadThread is written here.
         */
        DownloadStore downloadStore;

        /**
         * Shared by all download threads of every receiver; the clock value cast to int keeps its
         * low 32 bits and may be negative.
         */
        static final AtomicInteger notificationIds = new AtomicInteger((int) System.currentTimeMillis());

        /**
         * Inner, non-static class so its code can use the downloadStore of the receiver that
         * created it; the page load runs here because Android forbids network access on the main
         * thread.
         */
        private class PageFetchThread extends Thread {

            Context context;
            String url;
            PageFetchThread(Context context, String url) {
                this.context = context;
                this.url = url;
            }

            @Override
            public void run() {
                String shared_data_json = null;
                String profile_pic_url = null;
                // The caption stays empty when the post has none, and "Not Video" marks an image
                // item; the download code compares against this exact string.
                String caption_string = "";
                String video_path_string = "Not Video";

                Document document = null;
                try {
                    // On IOException the trace is printed and document stays null, so the select
                    // below throws and the link is forgotten.
                    document = Jsoup.connect(url).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Elements elements = null;

                try {
                    // Only inline scripts are searched; the wanted one assigns window._sharedData.
                    elements = document.select("script[type=text/javascript]");
                    if (elements == null) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    forgetLink();
                    return;
                }

                // If several scripts match, the last one wins; if none matches, shared_data_json
                // stays null and the JSONObject constructor below throws into the outer catch.
                for (int i = 0; i < elements.size(); i++) {
                    if (String.valueOf(elements.get(i)).contains("window._sharedData =")) {
                        String script = String.valueOf(elements.get(i));
                        // Example: a script reading <script
                        // type="text/javascript">window._sharedData = {...};</script> becomes
                        // {...}. Both replacements need this exact tag text, or the leftover text
                        // fails to parse.
                        script = script.replace("<script type=\"text/javascript\">window._sharedData = ", "");
                        script = script.replace(";</script>", "");

                        shared_data_json = script;
                    }
                }
                try {
                    JSONObject sharedData = new JSONObject(shared_data_json);
                    // Each nested value is read as a string and parsed again, along
                    // entry_data.PostPage[0].graphql.shortcode_media; any missing key throws to
                    // the outer catch and forgets the link.
                    JSONObject entryData = new JSONObject(sharedData.getString("entry_data"));
                    JSONArray postPage = new JSONArray(entryData.getString("PostPage"));

                    JSONObject post = postPage.getJSONObject(0);

                    JSONObject graphql = new JSONObject(post.getString("graphql"));
                    JSONObject shortcode_media = new JSONObject(graphql.getString("shortcode_media"));

                    JSONObject owner = new JSONObject(shortcode_media.getString("owner"));
                    String username = owner.getString("username");
                    // Read here because every item built below, child or single, uses this same
                    // owner name and picture.
                    profile_pic_url = owner.getString("profile_pic_url");

                    JSONObject edge_media_to_caption = null;
                    JSONArray edges = null;

                    // The caption is optional: a missing key or an empty edges array is swallowed
                    // and leaves caption_string empty without failing the post.
                    try {
                        edge_media_to_caption = new JSONObject(shortcode_media.getString("edge_media_to_caption"));
                        edges = new JSONArray(edge_media_to_caption.getString("edges"));

                        JSONObject edge = edges.getJSONObject(0);
                        JSONObject node = new JSONObject(edge.getString("node"));
                        caption_string = node.getString("text");
                    } catch (Exception e) {

                    }

                    // These top-level fields describe the whole post and are stored as they are
                    // when the post has no children.
                    String main_image_url = shortcode_media.getString("display_url");

                    if (shortcode_media.getBoolean("is_video")) {
                        String video_url = shortcode_media.getString("video_url");
                        Log.d("Download", video_url);
                        video_path_string = video_url;
                    }

                    // Posts with several children yield one item per child, and each child
                    // overwrites the image and video fields. A post without
                    // "edge_sidecar_to_children" throws here, and the catch stores a single item
                    // from the top-level fields. A failure partway through the loop also reaches
                    // the catch, which then adds nothing once earlier children were stored.
                    int stored = 0;
                    try {
                        JSONObject edge_sidecar_to_children = new JSONObject(shortcode_media.getString("edge_sidecar_to_children"));
                        JSONArray children = new JSONArray(edge_sidecar_to_children.getString("edges"));

                        // Example: a post with three children stores three items; each is inserted
                        // at index 0, so StorageHelper.posts ends with child 2, then child 1, then
                        // child 0 at its front.
                        for (int j = 0; j < children.length(); j++) {
                            JSONObject edge = children.getJSONObject(j);

                            JSONObject node = new JSONObject(edge.getString("node"));
                            String display_url = node.getString("display_url");
                            main_image_url = display_url;

                            if (node.getBoolean("is_video")) {
                                String video_url = node.getString("video_url");
                                Log.d("Download", video_url);
                                video_path_string = video_url;
                            } else {
                                // Reset for each child, so a video child does not mark a later
                                // image child as a video.
                                video_path_string = "Not Video";
                            }

                            DownloadItem2 downloadItem = new DownloadItem2();

                            downloadItem.setUsername(username);
                            downloadItem.setImageUrl(main_image_url);
                            downloadItem.setVideoUrl(video_path_string);
                            downloadItem.setProfilePicUrl(profile_pic_url);
                            downloadItem.setCaption(caption_string);
                            downloadItem.setPostUrl(url);

                            // Inserted at index 0 so the newest item comes first in the list.
                            StorageHelper.posts.add(0, downloadItem);

                            downloadStore.addItem(downloadItem);

                            Log.d("Download", main_image_url);


                            // RefreshUI handles this action by refreshing the main list's adapter
                            // and empty state.
                            Intent intent1 = new Intent();
                            intent1.setAction("wonder.updateui");
                            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
                            manager.sendBroadcast(intent1);

                            // Read once per item; when the key is absent it counts as off, so
                            // items are listed but not downloaded.
                            SharedPreferences ref = context.getSharedPreferences("Service_Name"
                                    , Context.MODE_PRIVATE);
                            boolean is_service_on = ref.getBoolean("Service_Key"
                                    , false);

                            if (is_service_on) {
                                // trigger thread here
                                new MediaDownloadThread(context, downloadItem).start();
                            }
                            stored++;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (stored > 0)
                            return;

                        // Built from the top-level fields, with the same steps as the loop body:
                        // list, store, broadcast and optional download.
                        DownloadItem2 downloadItem = new DownloadItem2();

                        downloadItem.setUsername(username);
                        downloadItem.setImageUrl(main_image_url);
                        downloadItem.setVideoUrl(video_path_string);
                        downloadItem.setProfilePicUrl(profile_pic_url);
                        downloadItem.setCaption(caption_string);
                        downloadItem.setPostUrl(url);

                        StorageHelper.posts.add(0, downloadItem);

                        Log.d("Download", main_image_url);

                        downloadStore.addItem(downloadItem);

                        Intent intent1 = new Intent();
                        intent1.setAction("wonder.updateui");
                        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
                        manager.sendBroadcast(intent1);


                        SharedPreferences ref = context.getSharedPreferences("Service_Name"
                                , Context.MODE_PRIVATE);
                        boolean is_service_on = ref.getBoolean("Service_Key"
                                , false);

                        if (is_service_on) {
                            // trigger thread here
                            new MediaDownloadThread(context, downloadItem).start();
                        }
                    }

                } catch (Exception e) {
                    // Any failure before items are stored, a null document included, forgets the
                    // link so copying it again retries the fetch.
                    e.printStackTrace();
                    forgetLink();
                    return;
                }

            }

            /**
             * A failed fetch forgets its link, unless another link was copied since, so copying
             * it again fetches it once more.
             */
            private void forgetLink() {
                SharedPreferences preferences = context.getSharedPreferences("path_name", Context.MODE_PRIVATE);
                if (url.equals(preferences.getString("path_key", "")))
                    preferences.edit().remove("path_key").commit();
            }

            /**
             * Downloads one item's media, the video when its video URL is set and the image
             * otherwise, either into a folder picked as a tree URI or into a local folder, showing
             * progress under its own notification id.
             */
            private class MediaDownloadThread extends Thread {

                int notificationId;
                DownloadItem2 item;
                Context context;
                /**
                 * Created in showStartNotification; updateProgress and showCompletedNotification
                 * reuse it, so showStartNotification must run first.
                 */
                NotificationCompat.Builder notificationBuilder;
                NotificationManagerCompat notificationManager;

                MediaDownloadThread(Context context, DownloadItem2 item){
                    // Each thread takes the next number of a counter that starts at the clock, so
                    // threads created in the same millisecond keep their own notifications.
                    notificationId = notificationIds.incrementAndGet();
                    this.item = item;
                    this.context = context;

                    notificationManager = NotificationManagerCompat.from(context);
                }

                private void showStartNotification(){

                    // Starts with an indeterminate bar and the text "Connecting" until the first
                    // progress update.
                    notificationBuilder = new NotificationCompat.Builder(context);
                    String title = "Downloading Video";
                    if(item.getVideoUrl().equals("Not Video"))
                        title = "Downloading Picture";
                    notificationBuilder.setContentTitle(title);
                    notificationBuilder.setSmallIcon(R.drawable.image_download).
                            setProgress(100, 0, true).
                            setContentText("Connecting").setSubText("0.00/0 MB");
                    pushNotification();
                }
                /**
                 * progress is a percentage out of 100; size replaces the subtext and speed the
                 * content text.
                 */
                private void updateProgress(int progress, String size, String speed){
                    notificationBuilder.setProgress(100, progress, false);
                    notificationBuilder.setSubText(size);
                    notificationBuilder.setContentText(speed);
                    pushNotification();
                }
                private void showCompletedNotification(){
                    notificationBuilder.setContentTitle("Download Completed");

                    // A maximum of 0 removes the progress bar from the notification.
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setTicker("Download Completed").setContentText("Click to open all downloads");
                    notificationBuilder.setSubText("");

                    Intent intent = new Intent(context, MyDownloadsActivity.class);
                    intent.setAction("mideno.instasaver.foregroundservice.action.main");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Request code 0 with no flags; tapping the finished notification opens the
                    // downloads screen in a fresh task.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setSmallIcon(R.drawable.downloads_tick);
                    pushNotification();
                }

                /**
                 * Posting under the same id replaces this thread's earlier notification instead of
                 * adding another one.
                 */
                private void pushNotification(){

                    Notification notification = notificationBuilder.build();
                    notificationManager.notify(notificationId, notification);
                }




                @Override
                public void run() {

                    showStartNotification();

                    HttpURLConnection urlConnection = null;
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    File file = null;
                    DocumentFile document_file = null;
                    try {
                        URL url;

                        // An item whose video URL is not "Not Video" downloads the video and
                        // ignores its image URL.
                        if(!item.getVideoUrl().equals("Not Video")){
                            url = new URL(item.getVideoUrl());
                        } else {
                            url = new URL(item.getImageUrl());
                        }

                        urlConnection = (HttpURLConnection) url.openConnection();
                        // urlConnection supplies the content length and the bytes below, with
                        // these timeouts.
                        urlConnection.setConnectTimeout(3 * 1000);
                        urlConnection.setReadTimeout(3 * 1000);
                        urlConnection.setRequestMethod("GET");

                        if(!item.getVideoUrl().equals("Not Video")){

                            // Tree URIs, from a folder the user picked, are read through
                            // DocumentFile.fromTreeUri, which needs Lollipop; otherwise the file
                            // goes to a plain path.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageHelper.isTreeUriSet(context)){

                                String uriPath = StorageHelper.getTreeUri(context);
                                DocumentFile parent_document_file = DocumentFile.fromTreeUri(context, Uri.parse(uriPath));
                                try {
                                    // findFile returns null when no child has the name, so
                                    // exists() throws and the catch creates the folder.
                                    parent_document_file.findFile("InstaSave").exists();
                                } catch (Exception e){
                                    parent_document_file.createDirectory("InstaSave");
                                }
                                try {
                                    parent_document_file.findFile("InstaSave").findFile("videos").exists();
                                } catch (Exception e){
                                    parent_document_file.findFile("InstaSave").createDirectory("videos");
                                }

                                // Looked up again after any creation above, so the handle points
                                // at the current "videos" folder.
                                DocumentFile videos_document_file = parent_document_file.findFile("InstaSave")
                                        .findFile("videos");

                                try {
                                    // The lookup and the file created in the catch both use the
                                    // URL's last path segment. Only a lookup that does not throw
                                    // counts as already downloaded and skips the transfer.
                                    videos_document_file.findFile(new File(item.getVideoUrl()).getName()).exists();

                                    showCompletedNotification();
                                    return;

                                } catch (Exception e){
                                    e.printStackTrace();

                                    // new File(url).getName() keeps the text after the last slash,
                                    // so a URL ending in "/v.mp4?s=1" gives the name "v.mp4?s=1".
                                    String fileName = new File(item.getVideoUrl()).getName();
                                    document_file = videos_document_file.createFile("video/*", fileName);
                                }

                            } else {

                                // Example: for "/storage/x/InstaSave/videos" the slashes at 0, 8,
                                // 10 and 20 give the prefixes "", "/storage", "/storage/x" and
                                // "/storage/x/InstaSave", each made top down if missing, since
                                // mkdir makes one level; mkdir on the empty prefix just returns
                                // false.
                                if(!StorageHelper.getVideoFolder(context).exists()){
                                    // create every parent directory of the target folder
                                    String folderPath = StorageHelper.getVideoFolder(context).toString();
                                    ArrayList<Integer> slashPositions = new ArrayList<>();
                                    for(int i =0;i<folderPath.length();i++){
                                        if(String.valueOf(folderPath.charAt(i)).equals("/"))
                                            slashPositions.add(i);
                                    }
                                    for(int j=0;j<slashPositions.size();j++){
                                        String parent = folderPath.substring(0,slashPositions.get(j));
                                        if(!new File(parent).exists()){
                                            new File(parent).mkdir();
                                        }
                                    }
                                }

                                // Makes the last level, which the loop never reaches because each
                                // prefix ends before a slash.
                                if (!StorageHelper.getVideoFolder(context).exists())
                                    StorageHelper.getVideoFolder(context).mkdir();

                                file = new File(StorageHelper.getVideoFolder(context) + "/" +
                                        new File(item.getVideoUrl()).getName());

                                // An existing file of the same name counts as already downloaded
                                // and skips the transfer.
                                if(file.exists()){
                                    showCompletedNotification();
                                    return;
                                }

                            }

                        } else {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageHelper.isTreeUriSet(context)){
                                String uriPath = StorageHelper.getTreeUri(context);

                                Log.d("parentpath",uriPath);

                                DocumentFile parent_document_file = DocumentFile.fromTreeUri(context, Uri.parse(uriPath));
                                try {
                                    parent_document_file.findFile("InstaSave").exists();
                                } catch (Exception e){
                                    parent_document_file.createDirectory("InstaSave");
                                }
                                try {
                                    parent_document_file.findFile("InstaSave").findFile("photos").exists();
                                } catch (Exception e){
                                    parent_document_file.findFile("InstaSave").createDirectory("photos");
                                }

                                DocumentFile photos_document_file = parent_document_file.findFile("InstaSave")
                                        .findFile("photos");

                                try {
                                    photos_document_file.findFile(new File(item.getImageUrl()).getName()).exists();

                                    showCompletedNotification();
                                    return;



                                } catch (Exception e){
                                    e.printStackTrace();

                                    String fileName = new File(item.getImageUrl()).getName();
                                    document_file = photos_document_file.createFile("image/*", fileName);
                                }

                            } else {

                                if (!StorageHelper.getPhotoFolder(context).exists()) {
                                    // create every parent directory of the target folder
                                    String folderPath = StorageHelper.getPhotoFolder(context).toString();
                                    ArrayList<Integer> slashPositions = new ArrayList<>();
                                    for (int i = 0; i < folderPath.length(); i++) {
                                        if (String.valueOf(folderPath.charAt(i)).equals("/"))
                                            slashPositions.add(i);
                                    }
                                    // Starts at 1, so the empty prefix before the leading slash is
                                    // never tried.
                                    for (int j = 1; j < slashPositions.size(); j++) {
                                        String parent = folderPath.substring(0, slashPositions.get(j));
                                        if (!new File(parent).exists()) {
                                            new File(parent).mkdir();
                                        }
                                    }
                                }

                                if (!StorageHelper.getPhotoFolder(context).exists())
                                    StorageHelper.getPhotoFolder(context).mkdir();


                                file = new File(StorageHelper.getPhotoFolder(context) + "/" +
                                        new File(item.getImageUrl()).getName());

                                if(file.exists()) {
                                    showCompletedNotification();
                                    return;
                                }
                            }
                        }

                        // getContentLength returns -1 when the server sends no length; progress
                        // then stays 0 below.
                        int fileLength = urlConnection.getContentLength();
                        inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        int size = 0;
                        // Must give the same answer as the earlier branch: document_file is set
                        // only in the tree URI branch and file only in the other.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageHelper.isTreeUriSet(context)){
                            outputStream = context.getContentResolver().openOutputStream(document_file.getUri());
                        } else {
                            outputStream = new FileOutputStream(file);
                        }
                        byte data[] = new byte[1024];
                        int count;

                        long start_time = 0;
                        long current_time = 0;

                        int previous_size = 0;

                        // read returns -1 at the end of the stream; each chunk is written before
                        // any timing is done.
                        while ((count = inputStream.read(data, 0, 1024)) != -1) {

                            outputStream.write(data, 0, count);

                            // The clock starts after the first chunk arrives, so connection time
                            // is not counted in the first interval.
                            if(start_time == 0){
                                start_time = System.currentTimeMillis();
                            }

                            current_time = System.currentTimeMillis();

                            // Updates at most about once a second. Example: 524,288 bytes written
                            // since the last update give speed 524288 / 1024 = 512, shown as
                            // "512/kbps".
                            if(current_time - start_time > 1000){

                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageHelper.isTreeUriSet(context)){
                                    // The size is read back from the written file instead of being
                                    // summed from the chunks.
                                    size = (int) document_file.length();
                                } else {
                                    size = (int) file.length();

                                }
                                long speed = (size-previous_size)/1024;

                                int progress = 0;
                                // In long, since size * 100 overflows int past about 21 MB; 0
                                // while the server gives no length (-1).
                                if(fileLength > 0)
                                    progress = (int) ((long) size * 100 / fileLength);

                                // Example: 3,145,728 of 6,291,456 bytes gives 314,572,800 /
                                // 6,291,456 = 50 percent.
                                updateProgress(progress,StorageHelper.formatProgress(size,fileLength),
                                        String.valueOf(speed)+"/kbps");

                                previous_size = size;
                                // The next interval is measured from this update.
                                start_time = current_time;
                            }

                        }
                        outputStream.close();
                        inputStream.close();
                        urlConnection.disconnect();

                        // The same condition picks which handle to record and scan: the document
                        // URI string or the file path.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageHelper.isTreeUriSet(context)){
                            downloadStore.addDownload(context,String.valueOf(document_file.getUri()));
                            showCompletedNotification();
                            if(!item.getVideoUrl().equals("Not Video")){
                                // The MIME type passed to scanFile follows the same "Not Video"
                                // test that chose the URL.
                                StorageHelper.scanFile(context,String.valueOf(document_file.getUri()),"video/*");
                            }
                            else {
                                StorageHelper.scanFile(context,String.valueOf(document_file.getUri()),"image/*");
                            }
                        } else {
                            downloadStore.addDownload(context,String.valueOf(file));
                            showCompletedNotification();
                            if(!item.getVideoUrl().equals("Not Video")){
                                StorageHelper.scanFile(context,String.valueOf(file),"video/*");
                            }
                            else {
                                StorageHelper.scanFile(context,String.valueOf(file),"image/*");
                            }
                        }
                    } catch (Exception e){
                        // Any failure ends the thread and leaves the notification as last posted.
                        // The file it began is deleted, so the next download of the same media
                        // does not take it as done.
                        e.printStackTrace();
                        if (file != null) file.delete();
                        if (document_file != null) document_file.delete();
                    } finally {
                        try {
                            // Streams already closed on success are closed again here, which
                            // Closeable allows; after a failure this is their only close.
                            if (outputStream != null) outputStream.close();
                            if (inputStream != null) inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Also runs when a file already existed and the thread returned before
                        // reading.
                        if (urlConnection != null) urlConnection.disconnect();
                    }
                }
            }

        }
    }
}
