/*
 * Settings screen that turns the background fetching service on and off, clears download history,
 * opens other screens and a video, and lets the user choose the download folder. On Lollipop and
 * newer the folder comes from the system tree picker: onActivityResult stores the returned URI
 * through StorageHelper, makes its permission persistent and shows a path-like form of it. On
 * older releases showFolderPicker builds its own dialog, in which loadDirectories and the list,
 * back, OK and cancel handlers share currentPath and folderNames. folderNames is the adapter's
 * backing list, so refilling it and setting the adapter again refreshes the view. The ad view
 * follows the activity's pause, resume and destroy, and each resume sends a screen view to
 * analytics.
 */
package mideno.instasave.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import mideno.instasave.R;
import mideno.instasave.helperclasses.StorageHelper;
import mideno.instasave.helperclasses.database.DownloadStore;
import mideno.instasave.services.FetchingService;

import java.io.File;
import java.util.ArrayList;

public class SettingActivity extends AppCompatActivity {
    /**
     * Mirrors whether the service is enabled. Both the switch and the LLService row send start or
     * stop intents, and the row also flips this switch by hand.
     */
    SwitchCompat serviceSwitch;
    /**
     * Folder currently shown in the pre-Lollipop picker dialog. It is reset to the stored download
     * path each time the dialog opens, and the handlers join names to it with "/", so it is kept
     * without a trailing slash.
     */
    String currentPath;
    /**
     * Backing list of the dialog's ArrayAdapter. It is refilled in place rather than replaced,
     * because the adapter holds this same list instance.
     */
    ArrayList<String> folderNames = new ArrayList<>();
    private AdView adView;
    private Tracker analyticsTracker;

    /**
     * Only shows the app's interstitial ad. It runs from onBackPressed, so the up arrow also
     * reaches it through onOptionsItemSelected.
     */
    private void releaseResources() {
        MyApplication.getInstance().showInterstitialAd();
    }

    /**
     * Fills folderNames with the subfolders of f, sets the adapter again and sets the back label
     * to ".." plus currentPath. The label uses currentPath rather than f, so callers set
     * currentPath first. If f is missing or cannot be listed, nothing changes: the list, the empty
     * label and the back label keep their previous state.
     */
    public void loadDirectories(File f, final ArrayAdapter<String> arrayAdapter, ListView fileList, TextView TVBack, TextView TVEmpty) {

        ArrayList<String> selectedPathNames = new ArrayList<>();
        // listFiles returns null when f is not a directory or cannot be read, and the check below
        // relies on that.
        File[] selectedLists = f.listFiles();
        if (f.exists() && selectedLists != null) {
            // A name containing a dot is skipped, so "DCIM" is listed but ".thumbnails" and
            // "my.folder" are not.
            for (File file1 : selectedLists)
                if (file1.isDirectory() && (!file1.getName().contains(".")))
                    selectedPathNames.add(file1.getName());
            // A readable folder with no qualifying subfolders still replaces the list, which
            // leaves an empty list with the empty label showing.
            if (selectedPathNames.size() == 0)
                TVEmpty.setVisibility(View.VISIBLE);
            else
                TVEmpty.setVisibility(View.GONE);
            folderNames.clear();
            folderNames.addAll(selectedPathNames);
            // Setting the adapter again makes the ListView redraw from the refilled folderNames.
            fileList.setAdapter(arrayAdapter);
            TVBack.setText(".." + currentPath);
        }
    }

    /**
     * Tries the YouTube app's URI scheme first. If no activity can handle it, the
     * ActivityNotFoundException is caught and the same id is opened as a web watch page.
     */
    public void openYoutubeVideo(String id) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
        try {
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }


    }

    /**
     * On API 21 and above, starts the system tree picker with request code 42, which
     * onActivityResult checks for. Below that, it builds a dialog that starts at the stored
     * download path. The user moves into subfolders by tapping them and up with the back label,
     * and OK saves whatever currentPath holds at that moment.
     */
    public void showFolderPicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(intent, 42);
        } else {
            // Checked once per dialog. It decides whether going back may climb to /storage and
            // show a list of just the two cards.
            final Boolean sdcard1Exists = new File("/storage/sdcard1").exists();
            currentPath = StorageHelper.getDownloadPath(getApplicationContext());
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = getLayoutInflater().inflate(R.layout.dialog_layout_directorych, null);
            dialog.setContentView(view);

            TextView TVCancel = (TextView) view.findViewById(R.id.TVCancel);
            TextView TVOk = (TextView) view.findViewById(R.id.TVOk);
            final TextView TVBack = (TextView) view.findViewById(R.id.TVBack);
            final TextView TVEmpty = (TextView) view.findViewById(R.id.TVEmpty);

            final ListView fileList = (ListView) view.findViewById(R.id.LVFilelist);

            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                    this, android.R.layout.simple_list_item_1, android.R.id.text1, folderNames);


            // First listing. If the stored path cannot be listed, the list keeps whatever
            // folderNames held before and the back label keeps its layout text.
            loadDirectories(new File(currentPath), arrayAdapter, fileList, TVBack, TVEmpty);


            fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // currentPath never ends in a slash, so one is added. For example,
                    // "/storage/sdcard0" plus "DCIM" gives "/storage/sdcard0/DCIM".
                    // A subfolder that cannot be listed is not entered, so the path keeps matching the listing.
                    if (new File(currentPath + "/" + folderNames.get(position)).listFiles() == null) return;
                    currentPath = currentPath + "/" + folderNames.get(position);
                    loadDirectories(new File(currentPath), arrayAdapter, fileList, TVBack, TVEmpty);
                }
            });


            TVCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TVOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is saved both in StorageHelper and as a new row in the PATH table,
                    // and each press adds a row even when the path has not changed.
                    // sqlEscapeString wraps the value in single quotes and doubles any quote
                    // inside it, so /a/it's becomes '/a/it''s'.
                    StorageHelper.setDownloadPath(getApplicationContext(), currentPath);
                    DownloadStore downloadSqlite = new DownloadStore(getApplicationContext());
                    String query = "INSERT INTO PATH(path) VALUES (" + DatabaseUtils.sqlEscapeString(currentPath) + ");";
                    downloadSqlite.executeQuery(query);
                    Log.d("abc", query);
                    dialog.dismiss();
                    // The settings label shows the chosen folder exactly as it was navigated to.
                    TextView TVPath = (TextView) findViewById(R.id.TVPath);
                    TVPath.setText(currentPath);
                }
            });

            TVBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The parent is everything before the last slash, so "/storage/sdcard0/DCIM"
                    // becomes "/storage/sdcard0". A top-level folder such as "/mnt" has none.
                    int lastIndex = currentPath.lastIndexOf("/");
                    if (lastIndex <= 0) {
                        Toast.makeText(SettingActivity.this, "No more back directory available", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String backPath = currentPath.substring(0, lastIndex);
                    // With a second card present, /storage acts as a root built by hand that lists
                    // only sdcard0 and sdcard1, instead of listing /storage itself. Trace: from
                    // "/storage/sdcard1", back fills folderNames with [sdcard0, sdcard1], sets the
                    // label to "../storage" and currentPath to "/storage". Tapping sdcard1 there
                    // leads back to "/storage/sdcard1".
                    if (sdcard1Exists) {
                        // The stop condition reads the back label, not currentPath. The label is
                        // "../storage" after the branch below, or after loadDirectories has listed
                        // /storage itself.
                        if (TVBack.getText().toString().equals("../storage")) {
                            Toast.makeText(SettingActivity.this, "No more back directory available", Toast.LENGTH_SHORT).show();
                        } else if (currentPath.equals("/storage/sdcard0") || currentPath.equals("/storage/sdcard1")) {
                            folderNames.clear();
                            folderNames.add("sdcard0");
                            folderNames.add("sdcard1");
                            fileList.setAdapter(arrayAdapter);
                            TVBack.setText("../storage");
                            currentPath = backPath;
                        } else {
                            currentPath = backPath;
                            loadDirectories(new File(currentPath), arrayAdapter, fileList, TVBack, TVEmpty);
                        }
                    } else {
                        // Without a second card, "/storage/sdcard0" is the top and back is refused
                        // there. Other paths still climb, so "/storage/emulated/0" becomes
                        // "/storage/emulated".
                        if (currentPath.equals("/storage/sdcard0"))
                            Toast.makeText(SettingActivity.this, "No more back directory available", Toast.LENGTH_SHORT).show();

                        else {
                            currentPath = backPath;
                            loadDirectories(new File(currentPath), arrayAdapter, fileList, TVBack, TVEmpty);
                            // loadDirectories already sets this label when the parent can be
                            // listed. Setting it here as well keeps the label in step with
                            // currentPath when the parent cannot be listed and the list stays
                            // unchanged.
                            TVBack.setText(".." + currentPath);
                        }
                    }

                }
            });
            dialog.show();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Request code 42 comes only from the tree picker in showFolderPicker. The raw URI string
        // is stored as the download path, and document-tree mode is switched on so the stored
        // value is treated as a tree URI.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            Uri selectedUri = resultData.getData();
            StorageHelper.setDownloadPath(getApplicationContext(), String.valueOf(selectedUri));
            StorageHelper.setUsingDocumentTree(getApplicationContext(), true);
            String path = StorageHelper.getDownloadPath(getApplicationContext()).replace("content://com.android.externalstorage.documents/tree", "/storage").replace("%3A", "/").replace("%2F", "/");

            TextView TVPath = (TextView) findViewById(R.id.TVPath);
            TVPath.setText(path + "/InstaSave");

            Log.e("MyAppName", "onActivityResult: " + selectedUri);
            File[] extDirs = ContextCompat.getExternalFilesDirs(getApplicationContext(), "");
            // Only the read and write grant bits from the result are kept, then the permission is
            // made persistable so the stored URI stays usable after the app restarts.
            int takeFlags = resultData.getFlags();
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(selectedUri, takeFlags);
            // A second entry from getExternalFilesDirs means a secondary storage volume is
            // present. Cutting the app-specific "/Android/data/<package>/files" tail from its path
            // gives that volume's root, which is created if it does not exist.
            if (extDirs != null && extDirs.length > 1) {
                String sdcard1 = new File(extDirs[1], "").getAbsolutePath();
                sdcard1 = sdcard1.replace("/Android/data/" + getPackageName() + "/files", "");

                // The length and package-name checks skip the mkdir when the tail was not removed,
                // so only a path that has been cut down is created.
                if (sdcard1.length() > 2 && !sdcard1.contains(getPackageName())) {

                    File f = new File(sdcard1);
                    if (!f.exists()) {
                        f.mkdir();
                    }
                }
            }


        }
        // Every result reaches super, including those with other request codes or a cancelled
        // picker.
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onBackPressed() {
        // The interstitial is requested before the normal back handling finishes the activity.
        releaseResources();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);

        MyApplication application = (MyApplication) getApplication();
        analyticsTracker = application.getTracker();
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        SpannableString fontStyle = new SpannableString(getSupportActionBar().getTitle());

        fontStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#252525")), 0, fontStyle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(fontStyle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        serviceSwitch = (SwitchCompat) findViewById(R.id.SWService);
        // The switch starts from the stored enabled flag. By the time onClick runs, the switch has
        // already toggled itself, so "checked" means the user just turned it on and a start intent
        // is sent.
        serviceSwitch.setChecked(StorageHelper.isServiceEnabled(getApplicationContext()));
        serviceSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serviceSwitch.isChecked()) {
                    Intent startIntent = new Intent(SettingActivity.this, FetchingService.class);
                    startIntent.setAction("mideno.instasaver.foregroundservice.action.startforeground");
                    startService(startIntent);
                } else {
                    Intent startIntent = new Intent(SettingActivity.this, FetchingService.class);
                    startIntent.setAction("mideno.instasaver.foregroundservice.action.stopforeground");
                    startService(startIntent);
                }
            }
        });
        // Clicking the row does not toggle the switch, so it reads the old state, sends the
        // opposite action and sets the switch by hand. setChecked does not fire the switch's
        // OnClickListener, so only one intent is sent.
        findViewById(R.id.LLService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serviceSwitch.isChecked()) {
                    Intent startIntent = new Intent(SettingActivity.this, FetchingService.class);
                    startIntent.setAction("mideno.instasaver.foregroundservice.action.stopforeground");
                    startService(startIntent);
                    serviceSwitch.setChecked(false);
                } else {
                    Intent startIntent = new Intent(SettingActivity.this, FetchingService.class);
                    startIntent.setAction("mideno.instasaver.foregroundservice.action.startforeground");
                    startService(startIntent);
                    serviceSwitch.setChecked(true);
                }
            }
        });
        findViewById(R.id.LLClearHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setMessage("Are you sure you want to clear download history?");
                // Clears the in-memory post list first, then the stored history, then tells
                // MainActivity's adapter, so the list is redrawn empty. MainActivity.instance is
                // used without a check, so it must be set when this runs.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StorageHelper.posts.clear();
                        new DownloadStore(getApplicationContext()).clearHistory();
                        MainActivity.instance.postAdapter.notifyDataSetChanged();
                        MainActivity.instance.refreshEmptyState();
                    }
                });
                // Does nothing; the dialog dismisses itself when either button is pressed.
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();

            }
        });
        findViewById(R.id.LLChangeFolderLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderPicker();
            }
        });

        findViewById(R.id.LLDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, MyDownloadsActivity.class));
            }
        });

        findViewById(R.id.LLGuide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, DemoActivity.class));
            }
        });

        findViewById(R.id.LLBrowseInsta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, WebviewActivity.class));
            }
        });
        findViewById(R.id.LLYoutube).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openYoutubeVideo("lXxptsTIvqQ");
            }
        });
        // Show the stored tree URI as a readable storage path
        String path = StorageHelper.getDownloadPath(getApplicationContext()).replace("content://com.android.externalstorage.documents/tree", "/storage").replace("%3A", "/").replace("%2F", "/");
        // The label adds "/InstaSave" to the readable form of the stored folder, as
        // onActivityResult does.
        TextView TVPath = (TextView) findViewById(R.id.TVPath);
        TVPath.setText(path + "/InstaSave");
    }

    @Override
    protected void onDestroy() {
        // The ad view is released here, and paused and resumed in step with the activity below.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item. The home arrow goes through onBackPressed, so it shows the
        // interstitial the same way the back key does.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;

    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        // A screen view named after the activity class is sent on every resume, including a return
        // from the folder picker.
        analyticsTracker.setScreenName(getLocalClassName());
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
