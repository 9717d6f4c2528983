/*
 * Shows the app's saved videos as a two-column grid and handles their share, repost, delete and
 * hide actions. onCreate sets up the DownloadStore, and onCreateView loads its rows in the
 * background, drops rows whose file is gone, and builds the adapter on the UI thread. A tap opens
 * VideoviewActivity, and a long press opens an action dialog. Edit mode, kept in isEditing, swaps
 * the menu's defaultMenu and editedMenu groups, and the back key leaves it. Deletes run in
 * AsyncTasks that remove the file, the row and the list entry. Hiding sends paths to a locker
 * activity, whose result arrives in onActivityResult.
 */
package mideno.instasave.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import mideno.instasave.R;
import mideno.instasave.adapters.GridSpacingItemDecoration;
import mideno.instasave.adapters.ImageGridAdapter;
import mideno.instasave.activities.MyDownloadsActivity;
import mideno.instasave.activities.VideoviewActivity;
import mideno.instasave.models.DownloadedMedia;
import mideno.instasave.models.VideoItem;
import mideno.instasave.helperclasses.AppUtils;
import mideno.instasave.helperclasses.StorageHelper;
import mideno.instasave.helperclasses.database.DownloadStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class VideosFragment extends Fragment implements ImageGridAdapter.OnItemClickListener, ImageGridAdapter.OnItemLongClickListener {
    /**
     * isMoveMode records whether the last hide choice removes the originals, and onActivityResult
     * reads it. isEditing marks multi-select mode and decides which menu group is shown.
     */
    private boolean isMoveMode, isEditing;
    /**
     * Set to the newest fragment in onCreate, so other code can reach it.
     */
    public static VideosFragment instance;

    /**
     * Stays null until the first background load in onCreateView finishes. A new adapter replaces
     * it on each load, and refreshSelection checks it for null.
     */
    private ImageGridAdapter adapter;

    private RecyclerView recyclerView;
    /**
     * Set in onCreateOptionsMenu. The handlers below switch its defaultMenu and editedMenu groups.
     */
    Menu menu;
    /**
     * Set by a tap, a long press or Play. It is read by the single delete, by refreshSelection and
     * by the single-item move in onActivityResult.
     */
    int selectedPosition;
    /**
     * The application context, taken in onCreate. It is used for FileProvider, toasts, package
     * checks and media scans.
     */
    Context context;
    TextView emptyView;
    DownloadStore database;
    /**
     * Refilled on the UI thread each time the view's background load finishes. The grid adapter is
     * built over this same list.
     */
    ArrayList<VideoItem> videos = new ArrayList<>();

    /**
     * For example, with 0 videos the label shows the no-videos text, and with 3 it is hidden.
     */
    private void updateEmptyView() {
        if (videos.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setText("You don't have any saved videos");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The authority must be the package name plus ".provider" to match the FileProvider entry, or
     * FileProvider.getUriForFile throws. setPackage limits the send to one app; if it is absent, starting the
     * intent throws, and the Repost action catches that.
     */
    private void shareVideo(String type, String path, boolean isDocumentUri) {

        // A document goes by its own URI.
        Uri videoUri = isDocumentUri ? Uri.parse(path) : FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        Intent videoIntent = new Intent(Intent.ACTION_SEND);
        videoIntent.setType(type);
        videoIntent.setPackage("com.instagram.android");
        videoIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        // Lets the receiving app read the content URI, which it could not open otherwise.
        videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(videoIntent);
    }

    /**
     * Reuses the confirm_delete layout, with its Delete button relabelled MOVE and Cancel
     * relabelled KEEP A COPY. Both buttons send the same paths and differ only in the doCut extra
     * and in isMoveMode.
     */
    private void showHideDialog(final ArrayList<String> paths) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        View dv = getActivity().getLayoutInflater().inflate(R.layout.confirm_delete, null);
        TextView textView1 = (TextView) dv.findViewById(R.id.textView1);
        textView1.setTypeface(StorageHelper.loadTypeface(getActivity()));
        textView1.setText("HIDE OPTIONS");

        TextView dText = (TextView) dv.findViewById(R.id.tv_dialogText);
        dText.setTypeface(StorageHelper.loadTypeface(getActivity()));
        dText.setText("choose option for your selected video(s)");

        dialog.setContentView(dv);

        TextView tvMove = (TextView) dv.findViewById(R.id.tvDelete);
        tvMove.setText("MOVE");

        TextView tvKeep = (TextView) dv.findViewById(R.id.tvCancel);
        tvKeep.setText("KEEP A COPY");

        // 216 is the request code for the locker app's result
        dv.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the launch, so onActivityResult knows that the originals are leaving
                // and must be dropped from the list and the database.
                isMoveMode = true;
                // An implicit action that only an app declaring it can receive. If no app does,
                // startActivityForResult throws and the catch shows the locker error.
                Intent intent = new Intent("FOLDERLOCK_LOCK_FROM_INSTAGRAM_ACTIVITY");
                intent.putExtra("doCut", true);
                intent.putExtra("type", "insta_vids");
                intent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                try {
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, 216);
                } catch (Exception error) {
                    AppUtils.showLockerError(MyDownloadsActivity.instance);
                }
                // The dialog closes whether or not the launch worked.
                dialog.dismiss();

            }
        });
        dv.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeping a copy leaves the list and the database unchanged on success. Edit mode
                // is still cleared.
                isMoveMode = false;
                Intent intent = new Intent("FOLDERLOCK_LOCK_FROM_INSTAGRAM_ACTIVITY");
                intent.putExtra("doCut", false);
                intent.putExtra("type", "insta_vids");
                intent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                try {
                    startActivityForResult(intent, 216);
                } catch (Exception error) {
                    AppUtils.showLockerError(MyDownloadsActivity.instance);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The index of the chosen entry in items picks the switch case, so items and cases must stay
     * in the same order.
     */
    private void showActionDialog(final int position) {

        final CharSequence[] items = {"Share", "Repost", "Delete", "Hide into locker", "Select Multiple"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Take Action");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // With API 21+ and a document entry, the stored path is parsed as a URI.
                        // Otherwise it is taken as a plain file path and exposed through
                        // FileProvider.
                        Uri videoUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && videos.get(position).isDocumentUri ?
                                DocumentFile.fromSingleUri(getActivity(), Uri.parse(videos.get(position).path)).getUri() :
                                FileProvider.getUriForFile(
                                        getActivity(),
                                        getActivity().getPackageName() + ".provider",
                                        new File(videos.get(position).path)
                                );

                        Intent videoIntent = new Intent(Intent.ACTION_SEND);
                        videoIntent.setType("video/*");
                        videoIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                        startActivity(Intent.createChooser(videoIntent, "Share Image"));
                        break;
                    case 1:
                        // Every exception from shareVideo, whether the target app is missing or
                        // FileProvider fails, ends in the same toast.
                        try {
                            shareVideo("video/*", videos.get(position).path, videos.get(position).isDocumentUri);

                        } catch (Exception error) {
                            Toast.makeText(getActivity(), "Instagram is not installed on your phone to perform repost", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 2:
                        AppUtils.confirm(MyDownloadsActivity.instance, new AppUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // Uses selectedPosition, which onItemLongClick set to this same
                                // position before it opened the dialog.
                                new DeleteVideoTask(selectedPosition).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                        break;
                    case 3:
                        ArrayList<String> paths = new ArrayList<>();
                        // The stored path is parsed as a URI and turned into a path by
                        // StorageHelper before it goes to the locker.
                        paths.add(StorageHelper.getPathFromUri(context, Uri.parse(videos.get(position).path)));
                        // If the locker package is absent, the user is asked to install it and no
                        // dialog opens.
                        if (!AppUtils.isPackageInstalled("calculator.folder.lock", context.getPackageManager())) {
                            AppUtils.promptInstallLocker(MyDownloadsActivity.instance);
                        } else {
                            showHideDialog(paths);
                        }
                        break;
                    case 4:
                        // Enters the same edit mode as the Edit menu item, but starts from the
                        // long-pressed position instead of -1.
                        menu.setGroupVisible(R.id.defaultMenu, false);
                        menu.setGroupVisible(R.id.editedMenu, true);
                        isEditing = true;
                        adapter.setItemChecked(position, 0);
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(R.layout.frag_videos, container, false);

        emptyView = (TextView) view.findViewById(R.id.tvLoading);
        emptyView.setTypeface(StorageHelper.loadTypeface(getActivity()));
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Adds a spacing of 5 around each grid cell.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(5));

        // Drops database rows whose file no longer exists and keeps only .mp4 and .mkv entries.
        // endsWith is case-sensitive, so ".MP4" is skipped. Survivors are reversed, so rows A, B,
        // C from getAllMedia show as C, B, A. They are gathered in loaded and replace videos on
        // the UI thread, so a rebuilt view lists each video once.
        new AsyncTask<Void, Void, Void>() {
            // Filled only on the background thread, and read on the UI thread only after
            // doInBackground returns. So the shared videos list is never changed off the UI thread
            // during a load.
            ArrayList<VideoItem> loaded = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {

                ArrayList<DownloadedMedia> list = database.getAllMedia();
                for (int ix = 0; ix < list.size(); ++ix) {
                    // For example, "clip.mp4" is checked and may be kept, while "photo.jpg" is
                    // skipped without an existence check and its row stays in the database.
                    if (list.get(ix).getPath().endsWith(".mp4") || list.get(ix).getPath().endsWith(".mkv")) {
                        Boolean deleted = false;
                        // Document entries are checked through DocumentFile, and plain paths
                        // through File.
                        if (list.get(ix).isDocumentUri()) {
                            DocumentFile file = DocumentFile.fromSingleUri(getActivity(), Uri.parse(list.get(ix).getPath()));
                            if (!file.exists()) {
                                database.removeMedia(list.get(ix).getPath());
                                deleted = true;
                            }
                        } else {
                            if (!new File(list.get(ix).getPath()).exists()) {
                                database.removeMedia(list.get(ix).getPath());
                                deleted = true;
                            }
                        }
                        // Only rows whose file still exists become grid items.
                        if (!deleted) {
                            loaded.add(new VideoItem(list.get(ix).getPath(), list.get(ix).isDocumentUri()));
                        }
                    }
                }

                if (!loaded.isEmpty()) {
                    Collections.reverse(loaded);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Clearing and refilling keeps the same list object, which the new adapter and the
                // delete tasks share.
                videos.clear();
                videos.addAll(loaded);
                adapter = new ImageGridAdapter(getActivity(), videos, false);
                // Two columns; the application context keeps the layout manager from holding the
                // activity.
                final GridLayoutManager layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);
                // Set again on each load, because each load builds a new adapter and the listeners
                // belong to it.
                adapter.setOnItemClickListener(VideosFragment.this);
                adapter.setOnItemLongClickListener(VideosFragment.this);

                // Runs after the list is filled, so the label matches what was loaded.
                updateEmptyView();
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    /**
     * Asks the adapter to remove the entry at selectedPosition. Nothing happens before the first
     * load has built the adapter.
     */
    public void refreshSelection() {
        if (adapter != null) {
            adapter.removeItem(selectedPosition);
        }
    }

    /**
     * Opens the player with the tapped item's path and its index in videos, which the adapter
     * shows in the same order. Then it tells MyDownloadsActivity, if one exists.
     */
    @Override
    public void onItemClick(int position) {        // go to view video activity
        selectedPosition = position;
        String path = videos.get(position).path;
        Intent intent = new Intent(getActivity(), VideoviewActivity.class);
        intent.putExtra("url", path);
        intent.putExtra("index", position);
        startActivity(intent);
        if (MyDownloadsActivity.instance != null) {
            MyDownloadsActivity.instance.onItemOpened();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful locker result for request 216 is handled. A cancelled one leaves the
        // list, the database and edit mode as they were.
        if (requestCode == 216 && resultCode == Activity.RESULT_OK) {
            if (isMoveMode) {
                // This local list of checked items hides the field, so the field is reached as
                // this.videos below.
                ArrayList<VideoItem> videos = adapter.getCheckedItems();
                for (VideoItem vid : videos) {
                    database.removeMedia(vid.path);
                }
                // With nothing checked, the hide came from the long-press dialog. For example,
                // long-press item 3, choose Hide and then MOVE: no item is checked, so videos[3]
                // is removed from the list and its row deleted.
                if (videos.size() > 0) {
                    this.videos.removeAll(videos);
                } else {
                    database.removeMedia(this.videos.remove(selectedPosition).path);
                }
            }
            // Both MOVE and KEEP A COPY end edit mode and restore the default menu group.
            isEditing = false;
            menu.setGroupVisible(R.id.defaultMenu, true);
            menu.setGroupVisible(R.id.editedMenu, false);
            adapter.clearSelection();
            updateEmptyView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        setHasOptionsMenu(true);
        // The application context can be kept past the activity. Note that getActivity() must
        // already be non-null here.
        context = getActivity().getApplicationContext();
        database = new DownloadStore(context);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu items for use in the action bar
        MenuInflater mi = getActivity().getMenuInflater();
        // Inflates through the activity's MenuInflater instead of the one passed in. The menu is
        // kept for the handlers.
        mi.inflate(R.menu.frag_toolbar, menu);
        this.menu = menu;

        // Shows the group that matches isEditing, so a menu rebuilt during edit mode keeps the
        // edit actions.
        if (!isEditing) {
            menu.setGroupVisible(R.id.defaultMenu, true);
            menu.setGroupVisible(R.id.editedMenu, false);
        } else {
            menu.setGroupVisible(R.id.defaultMenu, false);
            menu.setGroupVisible(R.id.editedMenu, true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Early returns give true. Any case that breaks returns whatever
        // super.onOptionsItemSelected gives.
        boolean returnValue = true;

        switch (menuItem.getItemId()) {
            case R.id.item_play:
                if (videos.size() < 1) {
                    Toast.makeText(getActivity(), "There is no items to play", Toast.LENGTH_SHORT).show();
                    return returnValue;
                }
                // Play always starts from the first video and resets selectedPosition to 0.
                selectedPosition = 0;
                String path = videos.get(selectedPosition).path;
                Intent intent = new Intent(getActivity(), VideoviewActivity.class);
                intent.putExtra("url", path);
                intent.putExtra("index", selectedPosition);
                startActivity(intent);
                break;
            case R.id.item_edit:
                if (videos.size() < 1) {
                    Toast.makeText(getActivity(), "There is no items to edit", Toast.LENGTH_SHORT).show();
                    return returnValue;
                }
                menu.setGroupVisible(R.id.defaultMenu, false);
                menu.setGroupVisible(R.id.editedMenu, true);
                isEditing = true;
                // Passes -1 in place of a position, unlike Select Multiple in the action dialog.
                adapter.setItemChecked(-1, 0);
                break;
            case R.id.item_cancel:
                isEditing = false;
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);
                adapter.clearSelection();
                break;
            case R.id.item_selectall:
                adapter.toggleSelectAll();
                break;
            case R.id.item_delete:
                // The checked items are captured before the confirmation, and the task deletes
                // exactly that list.
                final ArrayList<VideoItem> selected = adapter.getCheckedItems();

                if (selected.size() < 1) {
                    Toast.makeText(context, "No items selected to delete", Toast.LENGTH_SHORT).show();
                    return returnValue;
                }

                AppUtils.confirm(MyDownloadsActivity.instance, new AppUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        new DeleteVideosTask(selected).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                break;
            case R.id.item_share:
                // The selected paths serve only the empty check here; the URIs are built from the
                // checked items below.
                ArrayList<String> paths = adapter.getSelectedPaths();
                if (paths.size() < 1) {
                    Toast.makeText(context, "Select atLeast one item to share", Toast.LENGTH_SHORT).show();
                    return returnValue;
                }
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                share.putExtra(Intent.EXTRA_SUBJECT, "Instasave videos share");
                share.setType("video/*");
                ArrayList<Uri> filePaths = new ArrayList<>();
                Iterator<VideoItem> iterator = adapter.getCheckedItems().iterator();
                while (iterator.hasNext()) {
                    VideoItem file = iterator.next();
                    // A plain file is sent as a file URI, not through FileProvider; a document by
                    // its own URI.
                    filePaths.add(file.isDocumentUri ? Uri.parse(file.path) : Uri.fromFile(new File(file.path)));
                }
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filePaths);
                // For example, 3 checked videos give the chooser title "Share 3 videos using..".
                startActivity(Intent.createChooser(share, "Share " + filePaths.size() + " videos using.."));
                break;
            case R.id.item_hide:
                // Reuses the paths variable declared in the share case, because all cases share
                // one scope.
                paths = adapter.getSelectedPaths();
                if (paths.isEmpty()) {
                    Toast.makeText(context, "Please select some items to lock", Toast.LENGTH_SHORT).show();
                    return returnValue;
                }
                if (!AppUtils.isPackageInstalled("calculator.folder.lock", context.getPackageManager())) {
                    AppUtils.promptInstallLocker(MyDownloadsActivity.instance);
                } else {
                    showHideDialog(paths);
                }
                break;
            default:
                break;
        }

        // Any case that reaches here returns super's result, not true.
        returnValue = super.onOptionsItemSelected(menuItem);
        return returnValue;
    }

    @Override
    public void onItemLongClick(int position) {
        selectedPosition = position;
        showActionDialog(position);
    }

    @Override
    public void onResume() {
        // The root view must be focusable and focused, or the key listener gets no back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isHandled = false;
                // Acts only on key-up, so the key-down event passes through unhandled.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // In edit mode, back ends edit mode and consumes the event. Otherwise
                        // false is returned, and the activity handles back as usual.
                        if (isEditing) {
                            isEditing = false;
                            menu.setGroupVisible(R.id.defaultMenu, true);
                            menu.setGroupVisible(R.id.editedMenu, false);
                            adapter.clearSelection();
                            isHandled = true;
                        }
                    }
                }
                return isHandled;
            }
        });
        super.onResume();
    }

    /**
     * Deletes the video at the given index: the file or document, its row and its list entry,
     * followed by a media scan. On the UI thread, the dialog then closes and the adapter is told
     * which position went.
     */
    class DeleteVideoTask extends AsyncTask<Void, Integer, Void> {

        int position;
        ProgressDialog progressDialog;

        public DeleteVideoTask(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("deleting..");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            // The max is 1 and no progress is ever published, so the bar stays at zero until the
            // dialog closes.
            progressDialog.setMax(1);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The list is read here on the worker thread, using the index fixed when the task was
            // made.
            VideoItem vi = videos.get(position);
            if (vi.isDocumentUri) {
                DocumentFile.fromSingleUri(getActivity(), Uri.parse(vi.path)).delete();
            } else {
                new File(vi.path).delete();
            }
            database.removeMedia(vi.path);
            // The item leaves the list on the UI thread, before onPostExecute tells the adapter
            // which position went.
            MyDownloadsActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videos.remove(position);
                }
            });
            // Scanning the deleted path lets the media index drop its entry.
            StorageHelper.scanFile(context, new File(vi.path), "video/*");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (adapter != null) {
                    adapter.notifyItemRemoved(position);
                }
                // Updates the empty label after the list entry is gone.
                updateEmptyView();
            } catch (Exception er) {

            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Deletes a given list of checked videos, one at a time, and reports progress after each one.
     * When it finishes, it clears edit mode and removes the items from the adapter.
     */
    class DeleteVideosTask extends AsyncTask<Void, Integer, Void> {

        ProgressDialog progressDialog;
        ArrayList<VideoItem> items;

        public DeleteVideosTask(ArrayList<VideoItem> items) {
            this.items = items;
        }

        @Override
        protected void onPreExecute() {
            // Built on MyDownloadsActivity.instance, which must be non-null here.
            progressDialog = new ProgressDialog(MyDownloadsActivity.instance);
            progressDialog.setTitle("Deleting");
            progressDialog.setMessage("Deleting videos...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            // The max equals the item count. For example, with 4 items the bar goes 1, 2, 3, 4.
            progressDialog.setMax(items.size());
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            int progress = 0;
            Iterator<VideoItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                VideoItem it = iterator.next();

                if (it.isDocumentUri) {
                    Uri uri = Uri.parse(it.path);
                    DocumentFile.fromSingleUri(getActivity(), uri).delete();
                } else {
                    new File(it.path).delete();
                }
                // Removed by object equality, not position, since positions shift as items go, and
                // on the UI thread, which reads the list.
                MyDownloadsActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videos.remove(it);
                    }
                });
                // The row is removed right after the file, so a deleted video is not listed on the
                // next load.
                database.removeMedia(it.path);
                StorageHelper.scanFile(context, new File(it.path), "video/*");
                ++progress;
                // publishProgress hands the count to onProgressUpdate on the UI thread.
                publishProgress(progress);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Ends edit mode, updates the label, tells the adapter which items went, and
                // restores the default menu group.
                isEditing = false;
                updateEmptyView();
                adapter.removeItems(items);
                adapter.clearSelection();
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);
            } catch (Exception er) {

            }
            super.onPostExecute(aVoid);
        }
    }
}
