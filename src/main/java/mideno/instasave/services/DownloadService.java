/*
 * Downloads files on background threads and reports their progress. On the download action,
 * onStartCommand takes the DownloadItem at the given index of StorageHelper.downloads, starts one
 * DownloadTask thread for it, and moves the service to the foreground with notification id 1001;
 * the stop action leaves the foreground and stops the service. Each task streams the URL into the
 * videos folder, appending to any partial file by sending an HTTP Range request. Roughly once a
 * second it writes progress into the shared item, its own notification keyed by the item id, a
 * local broadcast read by DownloadReceiver, and the DownloadStore. A task ends complete, paused or
 * failed, and each outcome is reported through those same channels.
 */
package mideno.instasave.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import mideno.instasave.R;
import mideno.instasave.helperclasses.StorageHelper;
import mideno.instasave.helperclasses.database.DownloadStore;
import mideno.instasave.models.DownloadItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadService extends Service {
    /**
     * Created in onCreate and shared by every task thread, both for saving item state and for
     * recording finished files.
     */
    DownloadStore store;
    /**
     * Null until the first download action; it is rebuilt on each download action, and running
     * tasks re-post it while they download.
     */
    Notification notification;
    @Override
    public void onCreate() {
        store = new DownloadStore(getApplicationContext());
        super.onCreate();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the intent or its action is null, the first getAction call throws, and the catch
        // below then cancels all notifications of the app, including those of running tasks.
        try {
            if (intent.getAction().equals(StorageHelper.ACTION_DOWNLOAD)) {
                notification = new NotificationCompat.Builder(this)
                        .setContentTitle("InstaSave")
                        .setSmallIcon(R.drawable.image_download)
                        .setContentText("Downloading Task Running")
                        .setPriority(Notification.PRIORITY_MAX)
                        .setOngoing(true)
                        .setAutoCancel(true)
                        .build();
                // Index into StorageHelper.downloads; with the default -1 or a stale index, get
                // throws and the catch path runs instead.
                int position = intent.getIntExtra("POSITION", -1);
                DownloadItem info = StorageHelper.downloads.get(position);
                DownloadTask task = new DownloadTask(getApplicationContext(), info);
                task.setPriority(Thread.MAX_PRIORITY);
                // The thread is named after the item id and runs on its own; nothing here keeps a
                // reference to it.
                task.setName(String.valueOf(info.getId()));
                task.start();
                // The same id 1001 is used for every download, so the notification built for the
                // latest download replaces the earlier one.
                startForeground(1001, notification);
            } else if (intent.getAction().equals(StorageHelper.ACTION_STOP)) {
                stopForeground(true);
                stopSelf(startId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            NotificationManagerCompat.from(getApplicationContext()).cancelAll();
        }
            // START_STICKY lets the system recreate the service after it is killed, and in that
            // case it may deliver a null intent.
            return START_STICKY;
    }
    /**
     * One thread per download. The info it holds is the object from StorageHelper.downloads
     * itself, so a status change made to that entry elsewhere is seen by the loop in run.
     */
    class DownloadTask extends Thread {
        public NotificationManagerCompat notificationManager;
        private DownloadItem info;
        private LocalBroadcastManager broadcastManager;
        /**
         * Built by startConnecting; every show method and updateNotification use it, so
         * startConnecting must run first.
         */
        NotificationCompat.Builder builder;
        Context context;
        DownloadTask(Context context , DownloadItem info) {
            this.info = info;
            this.context = context;
            notificationManager = NotificationManagerCompat.from(context);
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }
        /**
         * Status 7 marks connecting; the indeterminate bar set here stays until the first progress
         * update replaces it.
         */
        private void startConnecting() {
            info.setStatus(7);
            builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(info.getFileName())
                    .setSmallIcon(R.drawable.image_download)
                    .setProgress(100, 0, true)
                    .setContentText("Connecting")
                    .setSubText("0.00/0 MB")
                    .setTicker("Start download " + info.getFileName());
            updateNotification();
            sendInfo(info);
            store.save(info);
        }
        /**
         * Used both when the loop sees status 3 and when an IOException cuts the transfer; the
         * stored item keeps the last measured percent and size text.
         */
        private void showPaused(int progressPercent , String progressText) {
            info.setStatus(3);
            info.setProgress(progressPercent);
            info.setSizeText(progressText);
            builder.setProgress(100, progressPercent, false);
            builder.setContentText(DownloadItem.PAUSED + "    " + progressPercent + "%");
            builder.setSubText(progressText);
            updateNotification();
            sendInfo(info);
            store.save(info);
        }
        /**
         * Every value is written into the shared item before the notification, broadcast and save,
         * so the receiver and the store see the same snapshot.
         */
        private void showProgress(int progressPercent , String progressText, String speed) {
            info.setSizeText(progressText);
            info.setSpeed(speed);
            info.setProgress(progressPercent);
            info.setStatus(2);
            builder.setProgress(100, progressPercent, false);
            builder.setContentText( DownloadItem.DOWNLOADING + "    " + progressPercent + "%    " + speed );
            builder.setSubText(progressText);
            builder.setTicker("");
            updateNotification();
            sendInfo(info);
            store.save(info);
        }
        /**
         * setProgress(0, 0, false) removes the bar from the notification; the status 4 snapshot
         * carries empty size and speed texts.
         */
        private void showComplete() {
            info.setSpeed("");
            info.setSizeText("");
            info.setStatus(4);
            info.setProgress(100);
            builder.setContentText("Download Complete");
            builder.setProgress(0, 0, false);
            builder.setSmallIcon(R.drawable.downloads_tick);
            builder.setTicker(info.getFileName() + " download Complete");
            builder.setSubText("");
            updateNotification();
            sendInfo(info);
            store.save(info);
        }
        /**
         * The progress and size text already on the item are kept; only the status and the
         * notification text change.
         */
        private void showFailed() {
            info.setStatus(6);
            builder.setContentText(DownloadItem.FAILED);
            updateNotification();
            sendInfo(info);
            store.save(info);
        }
        /**
         * The notification id is the item id, so each download keeps its own entry, separate from
         * the service's 1001 notification.
         */
        private void updateNotification() {
            notificationManager.notify(info.getId(), builder.build());
        }
        /**
         * The action DownloadItem.DOWNLOADING matches the filter that DownloadReceiver.register
         * subscribes, and the extra key must match the one onReceive reads.
         */
        public void sendInfo(DownloadItem info) {
            final Intent intent = new Intent();
            intent.setAction(DownloadItem.DOWNLOADING);
            intent.putExtra("object of info" , info);
            broadcastManager.sendBroadcast(intent);
        }
        @Override
        public void run() {
            startConnecting();
            Log.e("progress", "connecting");
            info.setStatus(7);
            sendInfo(info);
            // lastTime stays 0 until the first read; lastSize is the file length measured at the
            // previous tick.
            long lastTime = 0L;
            int lastSize = 0;
            File file = null;
            HttpURLConnection urlConnection = null;
            OutputStream output = null;
            InputStream inputStream = null;
            String progressText = "";
            int progressPercent = 0;
            try {
                URL url = new URL(info.getUrl());
                urlConnection = (HttpURLConnection) url.openConnection();
                // The connect and read timeouts are 3000 ms. A timeout raises an IOException and
                // ends up in the pause path below.
                urlConnection.setConnectTimeout(3000);
                urlConnection.setReadTimeout(3000);
                urlConnection.setRequestMethod("GET");
                DocumentFile documentFile;
                // There are two storage paths. With a granted document tree on Lollipop or later,
                // the file lives under InstaSave/videos in that tree and is written through the
                // content resolver; otherwise a plain File in StorageHelper.getVideoFolder is
                // used. The same test is repeated later to choose whether documentFile or file is
                // measured.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageHelper.isTreeUriSet(getApplicationContext())) {
                    DocumentFile dir = DocumentFile.fromTreeUri(context, Uri.parse(StorageHelper.getTreeUri(context)));
                    // findFile returns null when the entry is missing, so the exists call throws
                    // and the catch creates the directory.
                    try {
                        dir.findFile("InstaSave").exists();
                    } catch (Exception e) {
                        dir.createDirectory("InstaSave");
                    }
                    try {
                        dir.findFile("InstaSave").findFile("videos").exists();
                    } catch (Exception e) {
                        dir.findFile("InstaSave").createDirectory("videos");
                    }
                    dir = dir.findFile("InstaSave").findFile("videos");
                    documentFile = dir.findFile(info.getFileName());
                    // If the file is missing, documentFile is null and control reaches the catch,
                    // which creates an empty file and sends no Range header, so the download
                    // starts from byte 0.
                    try {
                        documentFile.exists();
                        // resume after the bytes already written
                        urlConnection.setRequestProperty("Range", "bytes=" + (int) documentFile.length() + "-");
                    }catch(Exception e){
                        e.printStackTrace();
                        documentFile = dir.createFile("video/*", info.getFileName());
                    }
                    // Mode "wa" appends, so new bytes follow the ones the Range request skipped.
                    output = context.getContentResolver().openOutputStream(documentFile.getUri(), "wa");
                    file = null;
                } else {
                        if (!StorageHelper.getVideoFolder(context).exists()) {
                            // create every missing parent directory along the path
                            String path = StorageHelper.getVideoFolder(context).toString();
                            ArrayList<Integer> pos = new ArrayList<Integer>();
                            // Builds each path prefix that ends before a slash, such as "/a" and
                            // "/a/b" for "/a/b/c". They are created shortest first so each mkdir
                            // finds its parent already in place, and the final folder is made just
                            // below.
                            for (int k = 0; k < path.length(); k++) {
                                if (String.valueOf(path.charAt(k)).equals("/")) {
                                    pos.add(k);
                                }
                            }
                            for (int o = 0; o < pos.size(); o++) {
                                String parent = path.substring(0, pos.get(o));
                                if (!new File(parent).exists()) new File(parent).mkdir();
                            }
                        }
                        if (!StorageHelper.getVideoFolder(context).exists()) {
                            StorageHelper.getVideoFolder(context).mkdir();
                        }
                        file = new File(StorageHelper.getVideoFolder(context) + "/" + info.getFileName());
                        // An existing file is resumed from its length and opened in append mode; a
                        // new file is requested in full and created by the stream.
                        if (file.exists()) {
                            urlConnection.setRequestProperty("Range", "bytes=" + (int) file.length() + "-");
                        }
                        output = new FileOutputStream(file, file.exists());
                        documentFile = null;
                    }
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                // Set on the first tick, so the first measured interval is never reported.
                // lastSize is still 0 there, so that speed would count every byte already on disk.
                Boolean thirdTime = false;
                byte[] buffer = new byte[1024];
                progressText = "";
                progressPercent = 0;
                int count;
                // Reads up to 1024 bytes per call and writes them immediately; the figures below
                // come from the length on storage, not from a running count of bytes read.
                while ((count = inputStream.read(buffer, 0, 1024)) != -1) {
                    output.write(buffer, 0, count);
                    if (lastTime == 0) {
                        lastTime = System.currentTimeMillis();
                    }
                    long currentTime = System.currentTimeMillis();
                    // A tick happens only when more than 1000 ms have passed since the last one,
                    // so a gap of 1001 ms measures and a gap of exactly 1000 ms does not.
                    if ((currentTime - lastTime) > 1000) {
                        int size;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageHelper.isTreeUriSet(getApplicationContext())) {
                            size = (int) documentFile.length();
                        } else {
                            size = (int) file.length();
                        }
                        // Kilobytes gained since the previous tick, about one second earlier:
                        // 3,145,728 bytes now after 2,097,152 gives 1024, shown as "1024/kbps".
                        long speed = (size - lastSize) / 1024L;
                        if (info.getTotalSize() != 0) {
                            // The long cast keeps size * 100 from overflowing int; 5,000,000 of
                            // 20,000,000 bytes gives 25. A total of 0 shows 0 percent.
                            progressPercent = (int) ((long) size * 100 / info.getTotalSize());
                        } else {
                            progressPercent = 0;
                        }
                        progressText = StorageHelper.formatProgress(size, info.getTotalSize());
                        // A pause is noticed only at a tick, so up to about a second of further
                        // data is written before the loop breaks.
                        if (info.getStatus() == 3) {
                            showPaused(progressPercent, progressText);
                            break;
                        } else {
                            if (thirdTime) {
                                showProgress(progressPercent, progressText, String.valueOf(speed) + "/kbps");
                                Log.e("progress", String.valueOf(progressPercent));
                            } else {
                                thirdTime = true;
                            }
                            // Re-posts the service notification on each tick while the download
                            // runs.
                            if (notification != null)
                                startForeground(1001, notification);
                        }
                        lastSize = size;
                        lastTime = currentTime;
                    }
                }
                output.close();
                inputStream.close();
                urlConnection.disconnect();
                // Completion is reported only when the length on storage equals the expected
                // total; a loop left by a pause or a short stream reports nothing here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageHelper.isTreeUriSet(getApplicationContext())) {
                    if (documentFile.length() == info.getTotalSize()) {
                        // The finished file is recorded in the store before the complete
                        // broadcast, then passed to StorageHelper.scanFile as a video.
                        store.addDownload(context, String.valueOf(documentFile.getUri()));
                        showComplete();
                        StorageHelper.scanFile(context, String.valueOf(documentFile.getUri()), "video/*");
                        Log.e("progress", "Complate");
                    }
                } else if (file.length() == info.getTotalSize()) {
                    store.addDownload(context , String.valueOf(file));
                    showComplete();
                    StorageHelper.scanFile(context,String.valueOf(file),"video/*");
                    Log.e("progress", "Complate");
                }
                // Reached after each task's normal exit, whatever the outcome above.
                stopForeground(true);
            } catch (IOException e) {
                e.printStackTrace();
                if (file != null && file.length() == info.getTotalSize()) {
                    store.addDownload(context , String.valueOf(file));
                    showComplete();
                    StorageHelper.scanFile(context,String.valueOf(file),"video/*");
                    Log.e("progress", "Complate");
                } else {
                    Log.e("progress", "pause" + String.valueOf(progressPercent));
                    showPaused(progressPercent, progressText);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("progress", "Failed");
                showFailed();
            } finally {
                // Runs on every exit, so the streams and the connection are released after an
                // exception as well.
                try {
                    if (output != null) output.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (urlConnection != null) urlConnection.disconnect();
            }
        }
    }
}
