/*
 * Shows the list of downloaded posts, lets the user toggle the background fetching service, and
 * downloads a single post on request, then views, saves, shares or reposts it. onCreate opens the
 * two stores, fills the static StorageHelper.posts list from them, and binds that same list to the
 * RecyclerView adapter, so every later change to the list must be followed by an adapter notify.
 * downloadPost starts a DownloadTask. The task writes into a document tree when the SDK is 21 or
 * above and a tree URI is set, and into plain folders otherwise. The public downloadMode field
 * picks what happens once the file exists. The static instance field lets dialog callbacks and the
 * task reach this activity.
 */
package mideno.instasave.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import mideno.instasave.R;
import mideno.instasave.adapters.PostAdapter;
import mideno.instasave.listeners.PostListListener;
import mideno.instasave.models.DownloadItem2;
import mideno.instasave.models.SavedItem;
import mideno.instasave.models.UserItem;
import mideno.instasave.helperclasses.StorageHelper;
import mideno.instasave.helperclasses.database.DownloadStore;
import mideno.instasave.helperclasses.database.PostStore;
import mideno.instasave.services.FetchingService;
import mideno.instasave.services.RefreshUI;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Also serves as the PostListListener: reloadPosts rewrites the post store from a list of users,
 * and onListChanged does nothing.
 */
public class MainActivity extends AppCompatActivity implements  PostListListener {
    /**
     * Set in onCreate. The clear-history dialog and the "already downloaded" toast use it to reach
     * this activity.
     */
    public static MainActivity instance;
    RecyclerView postList;
    public PostAdapter postAdapter;
    SwitchCompat serviceSwitch;
    PostStore postStore;
    /**
     * Keeps the record of downloaded files. A swipe removes an entry by image URL, a new download
     * adds a path or tree URI, and "Clear history" empties it.
     */
    DownloadStore mediaStore;
    ArrayList<SavedItem> posts = new ArrayList<>();

    /** ads */
    private AdView adView;

    /** analytics */
    private Tracker tracker;

    /**
     * onDownloadFinished reads this only when the download ends, so the value current at that
     * moment decides the action, not the value when downloadPost was called.
     */
    public int downloadMode;// 1: view, 2: download, 3: share, 4: repost to Instagram

    /**
     * Null until onCreateOptionsMenu runs. refreshEmptyState can be called from onCreate before
     * that, which is why it checks for null.
     */
    private Menu optionsMenu;

    private void showInterstitialAd() {
        MyApplication.getInstance().showInterstitialAd();
    }

    /**
     * Runs on the thread pool rather than the default serial executor, so several downloads can
     * run at once. Each one gets its own progress dialog and its own task fields.
     */
    public void downloadPost(final DownloadItem2 p) {
        new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
    }

    /**
     * Tries three targets in turn. First the installed app's launch intent. If that is null, the
     * store's market: scheme. If no activity handles market:, the ActivityNotFoundException falls
     * back to the web store page for the same package id.
     */
    public void launchApp(String packageName) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public void reloadPosts(ArrayList<?> posts) {
        postStore.deleteAll();
        for(UserItem p : (ArrayList<UserItem>)posts) {
            postStore.insert(p.id, p.username, p.fullName, p.picture);
        }
    }

    @Override
    public void onListChanged() {

    }

    /**
     * Switches between the empty layout (app title, no header buttons) and the list layout. It
     * also turns the first menu item into "Share" when empty and "Clear history" otherwise, which
     * matches the branch onOptionsItemSelected takes on the same size check. It relies on the
     * share item being item 0 of the menu.
     */
    public void refreshEmptyState() {
        if(StorageHelper.posts.size() == 0) {
            Spannable text = new SpannableString("InstaSave");
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#252525")), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(text);
            findViewById(R.id.IVHeadBrowse_Insta).setVisibility(View.GONE);
            findViewById(R.id.IVHeadOpen_Insta).setVisibility(View.GONE);
            findViewById(R.id.LLPostNotExist).setVisibility(View.VISIBLE);
            findViewById(R.id.RLPostExist).setVisibility(View.INVISIBLE);
            if(optionsMenu != null ) {
                optionsMenu.getItem(0).setIcon(R.drawable.downloads_share);
                optionsMenu.getItem(0).setTitle("Share");
            }
        } else {
            getSupportActionBar().setTitle("");
            findViewById(R.id.IVHeadBrowse_Insta).setVisibility(View.VISIBLE);
            findViewById(R.id.IVHeadOpen_Insta).setVisibility(View.VISIBLE);
            findViewById(R.id.LLPostNotExist).setVisibility(View.INVISIBLE);
            findViewById(R.id.RLPostExist).setVisibility(View.VISIBLE);
            if(optionsMenu != null ) {
                optionsMenu.getItem(0).setIcon(R.drawable.delete);
                optionsMenu.getItem(0).setTitle("Clear history");
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background and finishes this activity, so pressing back
        // leaves the app rather than returning to an earlier screen.
        moveTaskToBack(true);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before any listener is installed, so callbacks fired later always find an instance.
        instance = this;
        postStore = new PostStore(this);
        mediaStore = new DownloadStore(this);
        tracker = ((MyApplication) getApplication()).getTracker();

        /** ads */
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // A plain start with no action, done on every launch. The start and stop foreground
        // actions are sent only by the version check below and by the switch.
        startService(new Intent(this, FetchingService.class));

        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        setSupportActionBar(toolbar);

        // Stays -1 if the package lookup fails, which then differs from any stored code and forces
        // the check below.
        int version = -1;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // check if we need to restart the service
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor pref = prefs.edit();
        // The default of 1 means a fresh install counts as a version change unless its versionCode
        // is 1. Example: versionCode 5 on first launch gives 1 != 5, so the service is restarted
        // if enabled and 5 is stored; the next launch reads 5 and skips this block.
        int storedVersion = prefs.getInt("vCode", 1);
        if(storedVersion != version) {
            if(StorageHelper.isServiceEnabled(getApplicationContext())) {
                Intent startIntent = new Intent(this, FetchingService.class);
                startIntent.setAction("mideno.instasaver.foregroundservice.action.startforeground");
                startService(startIntent);
            }
            pref.putInt("vCode", version);
            // commit writes synchronously, so the new code is stored before onCreate continues.
            pref.commit();
        }

        // Must come before refreshEmptyState and the PostAdapter creation below, because both read
        // StorageHelper.posts.
        StorageHelper.loadPosts(getApplicationContext(), postStore, mediaStore);
        serviceSwitch = (SwitchCompat) findViewById(R.id.SWService);
        serviceSwitch.setChecked(StorageHelper.isServiceEnabled(getApplicationContext()));
        // The click fires after the switch has toggled, so isChecked gives the new state. The
        // switch only sends an action to the service; onPause and onResume later re-read
        // isServiceEnabled and resync the switch with it.
        serviceSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (serviceSwitch.isChecked()) {
                    //enabling
                    Intent startIntent = new Intent(MainActivity.this, FetchingService.class);
                    startIntent.setAction("mideno.instasaver.foregroundservice.action.startforeground");
                    startService(startIntent);

                } else {
                    //disabling
                    Intent startIntent = new Intent(MainActivity.this, FetchingService.class);
                    startIntent.setAction("mideno.instasaver.foregroundservice.action.stopforeground");
                    startService(startIntent);
                }
            }
        });

        refreshEmptyState();

        Window window = MainActivity.this.getWindow();
        // Lets the window paint the status bar itself instead of leaving it translucent.
        // setStatusBarColor exists only from API 21, hence the version guard.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Kept in static StorageHelper fields so code without a window can read the screen size.
        StorageHelper.screenWidth = displaymetrics.widthPixels;
        StorageHelper.screenHeight = displaymetrics.heightPixels;

        postList = (RecyclerView) findViewById(R.id.RVPostList);
        // The adapter gets the StorageHelper.posts list itself, not a copy made here. Removing or
        // clearing entries in that list changes what it shows once notified.
        postAdapter = new PostAdapter(MainActivity.this, StorageHelper.posts);

        postList.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(getApplicationContext());
        postList.setLayoutManager(lm);
        postList.setItemAnimator(new DefaultItemAnimator());
        postList.setAdapter(postAdapter);

        // swipe left or right
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The order matters. The item is read before removal, its record is dropped from
                // the store by image URL (for video posts too), it is removed from the list, and
                // only then is the adapter told the same position went away, so the adapter's
                // count already matches. refreshEmptyState then shows the empty layout if this was
                // the last item.
                int position = viewHolder.getAdapterPosition();

                DownloadItem2 current = StorageHelper.posts.get(position);

                mediaStore.removeDownload(current.getImageUrl());

                StorageHelper.posts.remove(position);

                postAdapter.notifyItemRemoved(position);
                refreshEmptyState();
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(postList);

        // The header and body views here lead to two actions: opening WebviewActivity followed by
        // an interstitial ad, or launching the com.instagram.android package through launchApp.
        findViewById(R.id.TBMain_Icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("com.instagram.android");
            }
        });
        findViewById(R.id.TBBrowse_Insta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, WebviewActivity.class));
                showInterstitialAd();
            }
        });
        findViewById(R.id.TVBrowseInsta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, WebviewActivity.class));
                showInterstitialAd();
            }
        });
        findViewById(R.id.TVBrowse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, WebviewActivity.class));
                showInterstitialAd();
            }
        });

        findViewById(R.id.IVHeadBrowse_Insta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, WebviewActivity.class));
                showInterstitialAd();
            }
        });
        findViewById(R.id.TVOpenInsta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("com.instagram.android");
            }
        });

        findViewById(R.id.IVHeadOpen_Insta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp("com.instagram.android");
            }
        });

        new RemoteConfigTask(this, this, "advanced").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * One task per download. onPreExecute shows a blocking progress dialog. doInBackground returns
     * "Already Exist", "Download Complete" or "Download Failed". onPostExecute then views, saves,
     * shares or reposts the file according to downloadMode, or tells of the failure.
     */
    private class DownloadTask extends AsyncTask<DownloadItem2, Integer, String> {
        /**
         * Set by download on the worker thread and read later by onDownloadFinished on the UI
         * thread.
         */
        DownloadItem2 post;
        Dialog progressDialog;
        TextView progressText;
        /**
         * Created only on the document tree path when the file is new. On failure it is deleted,
         * and on "Already Exist" it stays null, which is why onDownloadFinished looks the file up
         * again by name.
         */
        DocumentFile documentFile;
        /**
         * The application context, captured in onPreExecute on the UI thread. It is set before
         * doInBackground runs, and download depends on it for every storage call.
         */
        Context context;

        @Override
        protected String doInBackground(DownloadItem2... params) {
            return download(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadFinished(result);
        }

        protected String download(DownloadItem2... params) {
            post = params[0];
            File file = null;
            try {
                URL url;
                if(!post.getVideoUrl().equals("Not Video")) {
                    // downloading the video
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageHelper.isTreeUriSet(context)) {

                        DocumentFile rootDoc = DocumentFile.fromTreeUri(context, Uri.parse(StorageHelper.getTreeUri(context)));
                        try {
                            // findFile returns null for a missing entry, so calling exists() on it
                            // throws NullPointerException. The catch then creates the folder. The
                            // same check-by-exception pattern is used for the subfolder and the
                            // file below.
                            rootDoc.findFile("InstaSave").exists();
                        } catch (Exception e) {
                            rootDoc.createDirectory("InstaSave");
                        }

                        try {
                            rootDoc.findFile("InstaSave").findFile("videos").exists();
                        } catch (Exception e) {
                            rootDoc.findFile("InstaSave").createDirectory("videos");
                        }
                        DocumentFile videoDoc = rootDoc.findFile("InstaSave").findFile("videos");
                        try{
                            // No exception means a file with this name is already in the tree, so
                            // nothing is downloaded.
                            videoDoc.findFile(new File(post.getVideoUrl()).getName()).exists();
                            return "Already Exist";

                        }catch (Exception ex){
                            // The new empty document is what the stream at the write step opens,
                            // and what the failure path deletes.
                            documentFile = videoDoc.createFile("video/*", new File(post.getVideoUrl()).getName());
                            url = new URL(post.getVideoUrl());
                        }

                    } else {
                        // File.mkdir makes only one level, so each ancestor is made in order from
                        // the root down. Example: for "/a/b/videos" the slash positions are 0, 2
                        // and 4, giving the prefixes "", "/a" and "/a/b". The last folder itself
                        // is made just after the loops.
                        if(!StorageHelper.getVideoFolder(context).exists()) {
                            // create each parent folder one level at a time
                            String folderPath = StorageHelper.getVideoFolder(context).toString();
                            ArrayList<Integer> slashPositions = new ArrayList<>();
                            // dividing the string up to find / positions
                            for(int i = 0; i < folderPath.length(); i++){
                                if(String.valueOf(folderPath.charAt(i)).equals("/")) {
                                    slashPositions.add(i);
                                }
                            }
                            // making each folder path
                            for (int i = 0; i < slashPositions.size(); i++) {
                                String parent = folderPath.substring(0, slashPositions.get(i));
                                if (!new File(parent).exists()) {
                                    new File(parent).mkdir();
                                }
                            }
                        }
                        // finally making the target directory
                        if (!StorageHelper.getVideoFolder(context).exists()){
                            StorageHelper.getVideoFolder(context).mkdir();
                        }

                        // The folder path plus the URL's file name. If that file exists, the
                        // method returns before opening any connection.
                        file = new File(StorageHelper.getVideoFolder(context) + "/" + new File(post.getVideoUrl()).getName());
                        if (file.exists()) {
                            return "Already Exist";
                        } else {
                            url = new URL(post.getVideoUrl());
                        }
                    }

                    // downloading the photo
                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageHelper.isTreeUriSet(context)) {
                        DocumentFile rootDoc = DocumentFile.fromTreeUri(context, Uri.parse(StorageHelper.getTreeUri(context)));
                        try {
                            rootDoc.findFile("InstaSave").exists();
                        } catch (Exception e) {
                            rootDoc.createDirectory("InstaSave");
                        }
                        try {
                            rootDoc.findFile("InstaSave").findFile("photos").exists();
                        } catch (Exception e) {
                            rootDoc.findFile("InstaSave").createDirectory("photos");
                        }
                        DocumentFile photoDoc = rootDoc.findFile("InstaSave").findFile("photos");
                        try {
                            photoDoc.findFile(new File(post.getImageUrl()).getName()).exists();
                            return "Already Exist";
                        } catch (Exception ex){
                            documentFile = photoDoc.createFile("image/*", new File(post.getImageUrl()).getName());
                            url = new URL(post.getImageUrl());
                        }
                    } else {
                        if (!StorageHelper.getPhotoFolder(context).exists()) {
                            // create each parent folder one level at a time
                            String folderPath = StorageHelper.getPhotoFolder(context).toString();
                            ArrayList<Integer> slashPositions = new ArrayList<>();
                            // dividing the string up to find / positions
                            for (int i = 0; i < folderPath.length(); i++) {
                                if (String.valueOf(folderPath.charAt(i)).equals("/")) {
                                    slashPositions.add(i);
                                }
                            }
                            // making each folder path
                            for (int i = 1; i < slashPositions.size(); i++) {
                                String parent = folderPath.substring(0, slashPositions.get(i));
                                if (!new File(parent).exists()) {
                                    new File(parent).mkdir();
                                }
                            }
                        }
                        // finally making the target directory
                        if (!StorageHelper.getPhotoFolder(context).exists()) {
                            StorageHelper.getPhotoFolder(context).mkdir();
                        }

                        file = new File(StorageHelper.getPhotoFolder(context) + "/" + new File(post.getImageUrl()).getName());
                        if (file.exists()) {
                            return "Already Exist";
                        } else {
                            url = new URL(post.getImageUrl());
                        }
                    }
                }
                // The 3-second connect and read timeouts and the GET method apply to conn, which
                // gives the content length and the bytes.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                conn.setRequestMethod("GET");

                // Read before the stream is opened. It is -1 when the server sends no length,
                // which the percentage step guards against.
                int lengthOfFile = conn.getContentLength();

                // Opened only after the target file or document exists. A connection failure
                // therefore falls into the catch, which removes that empty target.
                InputStream input = new BufferedInputStream(conn.getInputStream());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageHelper.isTreeUriSet(context)) {
                    // Writes through the content resolver because a tree document has no file
                    // path. The URI is the one createFile returned above.
                    OutputStream outputStream = context.getContentResolver().openOutputStream(documentFile.getUri());
                    // A 1 KB buffer. Each filled read writes its bytes and publishes a fresh
                    // percentage, which updateProgress shows in the dialog.
                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    while ((count = input.read(data, 0, 1024)) != -1) {
                        total += count;
                        outputStream.write(data, 0, count);
                        // total is a long so that total * 100 cannot overflow. As an int it would
                        // wrap past about 21 MB (2^31 / 100). Example: 512 KB read of a 2048 KB
                        // file gives (524288 * 100) / 2097152 = 25. A server that sends no length
                        // gives -1, and then no percentage is shown.
                        if (lengthOfFile > 0) publishProgress((int) ((total * 100) / lengthOfFile));
                    }
                    outputStream.close();
                    input.close();
                } else {
                    // Plain-folder branch: the same copy loop, into the File chosen above.
                    OutputStream output = new FileOutputStream(file);
                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    while ((count = input.read(data, 0, 1024)) != -1) {
                        total += count;
                        output.write(data, 0, count);
                        if (lengthOfFile > 0) publishProgress((int) ((total * 100) / lengthOfFile));
                    }
                    output.close();
                    input.close();
                }
                // Reached only after both streams are closed. The catch below returns without this
                // call.
                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                // The part written so far goes, or the next try would find it and say "Already Exist".
                if (file != null) file.delete();
                if (documentFile != null) documentFile.delete();
                return "Download Failed";
            }
            return "Download Complete";
        }

        /**
         * Runs on the UI thread through onProgressUpdate. values[0] is the 0 to 100 percentage
         * from the copy loop, shown in the text view that onPreExecute made.
         */
        protected void updateProgress(Integer... values) {
            progressText.setText(values[0] + "%");
            super.onProgressUpdate(values);
        }

        /**
         * Treats "Already Exist" as a success that needs no new record. In every mode, addDownload
         * and scanFile run only for a fresh download, so an existing file is neither recorded nor
         * scanned twice. After the chosen branch, the adapter is refreshed and the blocking dialog
         * is dismissed.
         */
        protected void onDownloadFinished(String result) {
            // Mode 1 acts only on video posts. For a photo post it falls through to the adapter
            // refresh and the dialog dismissal.
            if (result.equals("Download Failed")) {
                Toast.makeText(getApplicationContext(), "Download Failed", Toast.LENGTH_SHORT).show();
            } else if(downloadMode == 1) { // for view
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageHelper.isTreeUriSet(context)) {
                    // get the file doc
                    if(!post.getVideoUrl().equals("Not Video")) {
                        // The video is found again by walking the tree by name, because on
                        // "Already Exist" the task's documentFile field was never set.
                        DocumentFile tree = DocumentFile.fromTreeUri(getApplicationContext(), Uri.parse(StorageHelper.getTreeUri(getApplicationContext())));
                        DocumentFile insta = tree.findFile("InstaSave");
                        DocumentFile video = insta.findFile("videos");
                        DocumentFile vData = video.findFile(new File(post.getVideoUrl()).getName());
                        // start a new activity to play that video
                        Intent intent = new Intent(getApplicationContext(), VideoviewActivity.class);
                        // The player gets a content URI string on the tree path, and a plain file
                        // path on the folder path below.
                        intent.putExtra("url", String.valueOf(vData.getUri()));
                        startActivity(intent);

                        if(!result.equals("Already Exist")) {
                            mediaStore.addDownload(context, String.valueOf(vData.getUri()));
                            StorageHelper.scanFile(context, String.valueOf(vData.getUri()), "video/*");
                        }
                    }

                } else {
                    if(!post.getVideoUrl().equals("Not Video")) {
                        File videoFolder = StorageHelper.getVideoFolder(getApplicationContext());
                        // Builds the same folder and file name that download wrote to, so it
                        // points at the file whether it was just saved or already there.
                        String url = String.valueOf(new File(videoFolder + "/" + new File(post.getVideoUrl()).getName()));
                        // start a new activity to play that video
                        Intent intent = new Intent(getApplicationContext(), VideoviewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);

                        if(!result.equals("Already Exist")) {
                            mediaStore.addDownload(context, url);
                            StorageHelper.scanFile(context, url, "video/*");
                        }
                    }
                }

                // silent download of post
            } else if(downloadMode == 2) {
                // Mode 2 only saves. A new file is scanned so media apps see it and is recorded in
                // the store; an existing one just shows a notice.
                if(!result.equals("Already Exist")) {
                    Toast.makeText(getApplicationContext(),"Download Complete",Toast.LENGTH_SHORT).show();
                    // if sdk is 21 or above and a tree uri is set, use it,
                    // else use the local folders
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageHelper.isTreeUriSet(context)) {
                        // The folder chain is walked again because documentFile is not kept past
                        // download. The scan MIME type follows the post type.
                        DocumentFile rootDoc = DocumentFile.fromTreeUri(getApplicationContext(), Uri.parse(StorageHelper.getTreeUri(getApplicationContext())));
                        DocumentFile vData;

                        // get file name depending on post type
                        if (!post.getVideoUrl().equals("Not Video")) {
                            vData = rootDoc.findFile("InstaSave").findFile("videos").findFile(new File(post.getVideoUrl()).getName());
                            StorageHelper.scanFile(context, String.valueOf(vData.getUri()), "video/*");

                        } else {
                            vData = rootDoc.findFile("InstaSave").findFile("photos").findFile(new File(post.getImageUrl()).getName());
                            StorageHelper.scanFile(context, String.valueOf(vData.getUri()), "image/*");
                        }

                        mediaStore.addDownload(context, String.valueOf(vData.getUri()));

                    } else {
                        // get file location depending on post type
                        String path;
                        if (!post.getVideoUrl().equals("Not Video")) {
                            // The same path download built, so the record and the scan point at
                            // the saved file.
                            path = StorageHelper.getVideoFolder(getApplicationContext()) + "/" +  new File(post.getVideoUrl()).getName();
                            StorageHelper.scanFile(context, path, "video/*");

                        } else {
                            path = StorageHelper.getPhotoFolder(getApplicationContext()) + "/" +  new File(post.getImageUrl()).getName();
                            StorageHelper.scanFile(context, path, "image/*");
                        }

                        mediaStore.addDownload(context, path);
                    }
                } else {
                    Toast.makeText(MainActivity.instance, "This file is already downloaded", Toast.LENGTH_SHORT).show();
                }

                // share the post
            } else if(downloadMode == 3) {
                // Mode 3 shares even when the file already existed. The lookup by name covers both
                // cases, and only a fresh file is scanned and recorded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageHelper.isTreeUriSet(context)) {
                    DocumentFile rootDoc = DocumentFile.fromTreeUri(getApplicationContext(), Uri.parse(StorageHelper.getTreeUri(getApplicationContext())));
                    DocumentFile photo = rootDoc.findFile("InstaSave").findFile("photos");
                    DocumentFile video = rootDoc.findFile("InstaSave").findFile("videos");

                    DocumentFile vData;
                    if (!post.getVideoUrl().equals("Not Video")) {
                        vData = video.findFile(new File(post.getVideoUrl()).getName());

                        if(!result.equals("Already Exist")) {
                            StorageHelper.scanFile(context, String.valueOf(vData.getUri()), "video/*");
                        }
                    } else {
                        vData = photo.findFile(new File(post.getImageUrl()).getName());

                        if(!result.equals("Already Exist")) {
                            StorageHelper.scanFile(context, String.valueOf(vData.getUri()), "image/*");
                        }
                    }

                    // A content URI from the tree. The read-grant flag set below lets the chosen
                    // app open it.
                    Uri uri = vData.getUri();
                    if(!result.equals("Already Exist")) {
                        mediaStore.addDownload(context, String.valueOf(uri));
                    }

                    Intent share = new Intent(Intent.ACTION_SEND);
                    if (!post.getVideoUrl().equals("Not Video")) {
                        share.setType("video/*");
                    } else {
                        share.setType("image/*");
                    }
                    share.putExtra(Intent.EXTRA_SUBJECT, "InstaSave");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, "Share"));
                } else {
                    File videoFolder = StorageHelper.getVideoFolder(getApplicationContext());
                    File photoFolder = StorageHelper.getPhotoFolder(getApplicationContext());

                    File path;
                    if (!post.getVideoUrl().equals("Not Video")) {
                        path = new File(videoFolder + "/" + new File(post.getVideoUrl()).getName());

                        if(!result.equals("Already Exist")) {
                            StorageHelper.scanFile(context, String.valueOf(path), "video/*");
                        }
                    } else {
                        path = new File(photoFolder + "/" + new File(post.getImageUrl()).getName());

                        if(!result.equals("Already Exist")) {
                            StorageHelper.scanFile(context, String.valueOf(path), "image/*");
                        }
                    }

                    if(!result.equals("Already Exist")) {
                        mediaStore.addDownload(context, String.valueOf(path));
                    }

                    // A file: URI for the plain-folder file. It goes to the chooser with the same
                    // subject and read flag as the tree branch.
                    Uri uri = Uri.fromFile(path);

                    Intent share = new Intent(Intent.ACTION_SEND);
                    if (!post.getVideoUrl().equals("Not Video")) {
                        share.setType("video/*");
                    } else {
                        share.setType("image/*");
                    }
                    share.putExtra(Intent.EXTRA_SUBJECT, "InstaSave");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, "Share"));
                }
            } else if(downloadMode == 4) {
                // copy text to clipboard
                ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);

                Intent share = new Intent(Intent.ACTION_SEND);
                // setPackage skips the chooser. If that package is missing, startActivity throws
                // ActivityNotFoundException, which both branches catch and print.
                share.setPackage("com.instagram.android");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // share through the document tree
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageHelper.isTreeUriSet(context)) {
                    DocumentFile rootDoc = DocumentFile.fromTreeUri(getApplicationContext(), Uri.parse(StorageHelper.getTreeUri(getApplicationContext())));
                    DocumentFile photo = rootDoc.findFile("InstaSave").findFile("photos");
                    DocumentFile video = rootDoc.findFile("InstaSave").findFile("videos");

                    // Wraps the lookup as well as the launch, so a missing folder or file (a null
                    // findFile) is printed instead of crashing, and nothing is sent or copied.
                    try {
                        DocumentFile vData;
                        // get file name depending on post type
                        if (!post.getVideoUrl().equals("Not Video")) {
                            // set intent type
                            share.setType("video/*");

                            vData = video.findFile(new File(post.getVideoUrl()).getName());

                            if(!result.equals("Already Exist")) {
                                StorageHelper.scanFile(context, String.valueOf(vData.getUri()), "video/*");
                            }
                        } else {
                            share.setType("image/*");

                            vData = photo.findFile(new File(post.getImageUrl()).getName());

                            if(!result.equals("Already Exist")) {
                                StorageHelper.scanFile(context, String.valueOf(vData.getUri()), "image/*");
                            }
                        }

                        Uri uri = vData.getUri();
                        if(!result.equals("Already Exist")) {
                            mediaStore.addDownload(context, String.valueOf(uri));
                        }

                        vData.exists();

                        // copy text to be sent with image
                        clipboard.setText("#Repost from @" + post.getUsername() + " by @SampleSaver.Studio\n• • •\n" + post.getCaption());

                        // set image
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(share);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    File videoFolder = StorageHelper.getVideoFolder(getApplicationContext());
                    File photoFolder = StorageHelper.getPhotoFolder(getApplicationContext());

                    Uri uri;
                    File path;
                    if (!post.getVideoUrl().equals("Not Video")) {
                        // setting intent type
                        share.setType("video/*");
                        // get path of the post
                        path = new File(videoFolder + "/" + new File(post.getVideoUrl()).getName());

                        if(!result.equals("Already Exist")) {
                            StorageHelper.scanFile(context, String.valueOf(path), "video/*");
                        }

                    } else {
                        // setting intent type
                        share.setType("image/*");
                        // get path of the post
                        path = new File(photoFolder + "/" + new File(post.getImageUrl()).getName());

                        if(!result.equals("Already Exist")) {
                            StorageHelper.scanFile(context, String.valueOf(path), "image/*");
                        }
                    }

                    if(!result.equals("Already Exist")) {
                        mediaStore.addDownload(context, String.valueOf(path));
                    }

                    // copy text to be sent with image
                    clipboard.setText("#Repost from @" + post.getUsername() + " by @SampleSaver.Studio\n• • •\n" + post.getCaption());

                    // set image
                    uri = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", path) : (StorageHelper.isTreeUriSet(getApplicationContext())) ? DocumentFile.fromSingleUri(getApplicationContext(), Uri.parse(path.getAbsolutePath())).getUri() : FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", path);

                    // finally send the intent with data
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    // caught as in the document tree branch above: no Instagram app is no crash
                    try {
                        startActivity(share);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A full refresh rather than a per-item one, since the task does not track which row
            // started it.
            postAdapter.notifyDataSetChanged();

            // Dismissed last, so the user cannot interact until the mode's action has been
            // launched.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the dialog stays until onDownloadFinished dismisses it and input
            // is blocked for the whole download.
            progressDialog = new Dialog(MainActivity.this, R.style.CustomDialogTheme);

            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.confirm_download, null);

            progressText = (TextView) dialogView.findViewById(R.id.PBProgressBar);
            progressText.setText("0%");

            progressDialog.setContentView(dialogView);

            progressDialog.setCancelable(false);
            progressDialog.show();

            // Captured here on the UI thread before doInBackground starts, and taken from the
            // application so it is not tied to this activity's window.
            context = getApplicationContext();

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainactivity_menu, menu);

        optionsMenu = menu;
        if(StorageHelper.posts.size() == 0) {
            if(menu != null ) {
                menu.findItem(R.id.action_share).setIcon(R.drawable.downloads_share);
                menu.findItem(R.id.action_share).setTitle("Share");
            }
        } else {
            if(menu != null ) {
                menu.findItem(R.id.action_share).setIcon(R.drawable.delete);
                menu.findItem(R.id.action_share).setTitle("Clear history");
            }
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        /** ads */
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if(id == R.id.action_share) {
            if (StorageHelper.posts.size() == 0) {
                // Send event info to analytics
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Share")
                        .build());

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + getPackageName());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getText(R.string.app_name)));
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage("Are you sure you want to clear download history?");

                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The list is cleared before the adapter is notified so its count is zero
                        // when it redraws. The store's history is cleared too, and
                        // refreshEmptyState then switches to the empty layout and resets the menu
                        // item.
                        StorageHelper.posts.clear();
                        mediaStore.clearHistory();

                        MainActivity.instance.postAdapter.notifyDataSetChanged();
                        MainActivity.instance.refreshEmptyState();
                    }
                });

                alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });

                alertDialogBuilder.show();
            }
        } else if(id == R.id.action_help) {
            startActivity(new Intent(MainActivity.this, DemoActivity.class));

            // Send event info to analytics
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Help")
                    .build());
        } else if(id == R.id.action_download) {
            startActivity(new Intent(this, MyDownloadsActivity.class));
            showInterstitialAd();

            // Send event info to analytics
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Downloads")
                    .build());
        }  else if(id == R.id.action_setting) {
            startActivity(new Intent(this, SettingActivity.class));
            showInterstitialAd();

            // Send event info to analytics
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Settings")
                    .build());
        }
        // Every item still goes to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        /** ads */
        if (adView != null) {
            adView.pause();
        }
        // Resynced from the stored service state, since the service can change it while this
        // screen is not in front.
        serviceSwitch.setChecked(StorageHelper.isServiceEnabled(getApplicationContext()));
        super.onPause();
    }

    @Override
    protected void onResume() {
        /** ads */
        if (adView != null) {
            adView.resume();
        }
        serviceSwitch.setChecked(StorageHelper.isServiceEnabled(getApplicationContext()));
        // Registers with the application context on each resume. The screen name for analytics is
        // this activity's local class name.
        RefreshUI.register(getApplicationContext());

        // Send screen view to the analytics
        tracker.setScreenName(getLocalClassName());
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .build());
        super.onResume();
    }
}
