/*
 * Shows the saved pictures in a three-column grid and lets the user view, share, repost, delete,
 * set as wallpaper or hide them. onCreateView starts a background load that reads the media
 * entries from DownloadStore, keeps .jpg, .png and .gif entries whose file or document still
 * exists, swaps them into the static savedItems list and binds the adapter to it. Click and menu
 * handlers index savedItems by adapter position. The selectionMode flag drives the menu groups,
 * the adapter's checks and the back key, and hide requests sent to the locker app come back
 * through onActivityResult with request code 215.
 */
package mideno.instasave.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import mideno.instasave.activities.ViewImageActivity;
import mideno.instasave.models.DownloadedMedia;
import mideno.instasave.models.VideoItem;
import mideno.instasave.helperclasses.AppUtils;
import mideno.instasave.helperclasses.StorageHelper;
import mideno.instasave.helperclasses.database.DownloadStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The adapter calls back into onItemClick and onItemLongClick once onPostExecute of the load
 * registers this fragment as both listeners; before that, taps reach no handler here.
 */
public class SavedPicturesFragment extends Fragment implements ImageGridAdapter.OnItemClickListener, ImageGridAdapter.OnItemLongClickListener
{

    /**
     * Overwritten on every onCreateView, so it refers to the fragment whose view was built last.
     */
    public static SavedPicturesFragment instance;
    /**
     * Static and public, so it outlives the view. It is cleared at the start of each view build
     * and refilled on the UI thread when the background load finishes, which avoids duplicate
     * entries when the view is rebuilt.
     */
    public static ArrayList<VideoItem> savedItems = new ArrayList<>();
    /**
     * The tvLoading view; updateEmptyState reuses it for the empty-list message and hides it when
     * there are pictures.
     */
    TextView emptyText;
    Context appContext;
    /**
     * Captured in onCreateOptionsMenu and used by every selection toggle; the toggles that touch
     * it assume the options menu has already been created.
     */
    Menu menu;
    /**
     * selectionMode picks which menu group is visible when the menu is rebuilt and whether back
     * leaves selection. doCut records the last hide choice (move or copy) so onActivityResult
     * knows whether the pictures left the app's storage.
     */
    private boolean selectionMode, doCut;
    private RecyclerView recyclerView;
    private ImageGridAdapter adapter;
    /**
     * Created in onCreate, which runs before onCreateView's background load reads it.
     */
    DownloadStore mediaDatabase;
    /**
     * Set by each long press; onActivityResult falls back to it when a hide succeeds with no
     * checked items.
     */
    private int selectedPosition;
    /**
     * Called after every change that can alter the list's size, so the message matches the list:
     * with 0 items the text is shown, with 1 or more it is gone.
     */
    private void updateEmptyState()
    {
        if (savedItems.size() > 0)
            emptyText.setVisibility(View.GONE);
        else
        {
            emptyText.setText("You don't have any saved pictures");
            emptyText.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Sends one file to the com.instagram.android package only. A document is sent by its own
     * URI; a file is wrapped in a content URI from the "<package>.provider" FileProvider. Either
     * goes with a read grant, so the receiver can open it. If that package is missing the launch
     * throws, and the caller catches it.
     */
    private void shareToInstagram(String type,String path,boolean isDocumentUri)
    {
        Uri uri = isDocumentUri ? Uri.parse(path) : FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(path));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        share.setPackage("com.instagram.android");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(share);
    }
    /**
     * Reuses the delete-confirmation layout: the delete button is relabelled MOVE and the cancel
     * button KEEP A COPY. Both send the same intent action with the paths under EXTRA_STREAM and
     * request code 215, differing only in the doCut extra.
     */
    private void showHideOptions(final ArrayList<String> paths)
    {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.confirm_delete, null);
        TextView header = (TextView) view.findViewById(R.id.textView1);
        header.setTypeface(StorageHelper.loadTypeface(getActivity()));
        header.setText("HIDE OPTIONS");
        TextView content = (TextView) view.findViewById(R.id.tv_dialogText);
        content.setTypeface(StorageHelper.loadTypeface(getActivity()));
        content.setText("choose option for your selected picture(s)");
        dialog.setContentView(view);
        TextView moveText = (TextView)view.findViewById(R.id.tvDelete);
        moveText.setText("MOVE");
        TextView copyText = (TextView)view.findViewById(R.id.tvCancel);
        copyText.setText("KEEP A COPY");
        view.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Set before the launch so onActivityResult, which reads the field rather than the
                // intent, knows that a move was asked for.
                doCut = true;
                // Carries only an action string, so the system resolves it to whatever activity
                // declares that action; if none does, startActivityForResult throws and the catch
                // below shows the locker error.
                Intent intent = new Intent("FOLDERLOCK_LOCK_FROM_INSTAGRAM_ACTIVITY");
                intent.putExtra("doCut", true);
                intent.putExtra("type", "insta_pics");
                intent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                try
                {
                    startActivityForResult(intent, 215);
                }
                catch (Exception e)
                {
                    AppUtils.showLockerError(MyDownloadsActivity.instance);
                }
                // Dismissed whether or not the launch succeeded.
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // False here means the locker keeps a copy, so onActivityResult will leave the
                // database and list untouched.
                doCut = false;
                Intent intent = new Intent("FOLDERLOCK_LOCK_FROM_INSTAGRAM_ACTIVITY");
                intent.putExtra("doCut", false);
                intent.putExtra("type", "insta_pics");
                intent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                try
                {
                    startActivityForResult(intent, 215);
                }
                catch (Exception e)
                {
                    AppUtils.showLockerError(MyDownloadsActivity.instance);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_pictures, container, false);
        // instance is set and the list is cleared before the load starts. The task gathers its
        // items in loaded and swaps them into the list on the UI thread, so a load still running
        // for an earlier view does not fill it at the same time.
        instance = this;
        savedItems.clear();
        emptyText = (TextView) view.findViewById(R.id.tvLoading);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Each rebuild inflates a new RecyclerView, so exactly one spacing decoration is added to
        // it.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(5));
        // Loads the saved images, dropping database entries whose files no longer exist
        new AsyncTask<Void,Void,Void>()
        {
            ArrayList<VideoItem> loaded = new ArrayList<>();
            @Override
            protected Void doInBackground(Void... voids)
            {
                // Runs on a pool thread, so the database is read here off the UI thread.
                ArrayList<DownloadedMedia> allItems = mediaDatabase.getAllMedia();
                for(int i=0;i<allItems.size();i++)
                {
                    // endsWith is case-sensitive: "a.jpg" passes while "a.JPG" or "a.mp4" is
                    // skipped, and skipped entries stay in the database untouched.
                    if(allItems.get(i).getPath().endsWith(".jpg") || allItems.get(i).getPath().endsWith(".png") || allItems.get(i).getPath().endsWith(".gif"))
                    {
                        Boolean deleted = false;
                        // Document entries hold a URI string and are checked through DocumentFile; all
                        // others are treated as plain file paths.
                        if (allItems.get(i).isDocumentUri())
                        {
                            DocumentFile documentFile = DocumentFile.fromSingleUri(getActivity(),Uri.parse(allItems.get(i).getPath()));
                            // A missing document is also removed from the database here, so
                            // loading the screen has the side effect of pruning stale rows.
                            if (!documentFile.exists())
                            {
                                mediaDatabase.removeMedia(allItems.get(i).getPath());
                                deleted = true;
                            }
                        }
                        else
                        {
                            File file = new File(allItems.get(i).getPath());
                            if (!file.exists())
                            {
                                mediaDatabase.removeMedia(allItems.get(i).getPath());
                                deleted = true;
                            }
                        }
                        // Only entries whose file or document still exists reach the grid.
                        if(!deleted)
                        {
                            VideoItem item = new VideoItem(allItems.get(i).getPath(), allItems.get(i).isDocumentUri());
                            loaded.add(item);
                        }
                    }
                }
                // Shows the entries in reverse of the order getAllMedia returned them: A, B, C
                // appear as C, B, A.
                if(!loaded.isEmpty())
                    Collections.reverse(loaded);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                // Cleared again on the UI thread right before the swap, so whatever the list holds
                // at this point is replaced by this load's result.
                savedItems.clear();
                savedItems.addAll(loaded);
                // The adapter is given savedItems itself, which is why handlers below can read
                // savedItems.get(position) with an adapter position.
                adapter = new ImageGridAdapter(getActivity(), savedItems,false);
                // Three columns per row, using the application context kept in onCreate.
                GridLayoutManager lManager = new GridLayoutManager(appContext, 3);
                recyclerView.setLayoutManager(lManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(SavedPicturesFragment.this);
                adapter.setOnItemLongClickListener(SavedPicturesFragment.this);
                updateEmptyState();
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onItemClick(int position)
    {
        // Only the grid position is passed to the viewer.
        Intent intent = new Intent(appContext,ViewImageActivity.class);
        intent.putExtra("position",position);
        startActivity(intent);
        // The null check lets the click still open the viewer when the hosting activity's static
        // instance is not set.
        if(MyDownloadsActivity.instance != null)
        {
            MyDownloadsActivity.instance.onItemOpened();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 215 is the request code of the hide request sent to the locker app
        if (requestCode == 215 && resultCode == Activity.RESULT_OK) {
            // With doCut true the locker moved the files away, so their rows and list entries go;
            // with a kept copy only the selection state is reset below.
            if(doCut) {
                ArrayList<VideoItem> items = adapter.getCheckedItems();
                for (VideoItem item:items) {
                    mediaDatabase.removeMedia(item.path);
                }
                // No checked items means the hide came from a long press on one picture, so the
                // remembered selectedPosition is removed from both the list and the database.
                if(items.size() > 0)
                    savedItems.removeAll(items);
                else
                    mediaDatabase.removeMedia(savedItems.remove(selectedPosition).path);
            }
            // Runs for both move and copy results, returning the menu and adapter to normal mode.
            selectionMode = false;
            menu.setGroupVisible(R.id.defaultMenu,true);
            menu.setGroupVisible(R.id.editedMenu,false);
            adapter.clearSelection();
            updateEmptyState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Without this call onCreateOptionsMenu would never run and menu would stay null.
        // appContext is set before the database, which needs it.
        setHasOptionsMenu(true);
        appContext = getActivity().getApplicationContext();
        mediaDatabase = new DownloadStore(appContext);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu mMenu, MenuInflater inflater)
    {
        getActivity().getMenuInflater().inflate(R.menu.frag_toolbar, mMenu);
        this.menu = mMenu;
        // Rebuilding the menu restores whichever group matches the current mode, so the edit group
        // survives a menu refresh.
        if(!selectionMode)
        {
            mMenu.setGroupVisible(R.id.defaultMenu,true);
            mMenu.setGroupVisible(R.id.editedMenu,false);
        }
        else
        {
            mMenu.setGroupVisible(R.id.defaultMenu,false);
            mMenu.setGroupVisible(R.id.editedMenu,true);
        }
        super.onCreateOptionsMenu(mMenu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Early exits return true as handled; cases that break fall through to the super call,
        // whose result replaces this one.
        boolean result = true;
        switch (item.getItemId())
        {
            case R.id.item_play:
                // Each action that needs pictures warns and returns early on an empty list instead
                // of opening the viewer.
                if(savedItems.size()<1)
                {
                    Toast.makeText(getActivity(),"There is no items to play",Toast.LENGTH_SHORT).show();
                    return result;
                }
                Intent intent = new Intent(appContext,ViewImageActivity.class);
                intent.putExtra("play",true);
                startActivity(intent);
                break;
            case R.id.item_edit:
                if(savedItems.size()<1)
                {
                    Toast.makeText(getActivity(),"There is no items to edit",Toast.LENGTH_SHORT).show();
                    return result;
                }
                menu.setGroupVisible(R.id.defaultMenu,false);
                menu.setGroupVisible(R.id.editedMenu,true);
                selectionMode = true;
                // Passes -1, while the long-press Select Multiple option passes the pressed
                // position.
                adapter.setItemChecked(-1,0);
                break;
            case R.id.item_cancel:
                selectionMode = false;
                menu.setGroupVisible(R.id.defaultMenu,true);
                menu.setGroupVisible(R.id.editedMenu,false);
                adapter.clearSelection();
                break;
            case R.id.item_selectall:
                adapter.toggleSelectAll();
                break;
            case R.id.item_delete:
                // Captured as final so the confirm callback deletes exactly the items checked when
                // delete was pressed.
                final ArrayList<VideoItem> selected = adapter.getCheckedItems();
                if(selected.size()<1)
                {
                    Toast.makeText(appContext,"No items selected to delete",Toast.LENGTH_SHORT).show();
                    return result;
                }
                // Nothing is deleted until the user confirms; the task then runs on the thread
                // pool.
                AppUtils.confirm(MyDownloadsActivity.instance, new AppUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm()
                    {
                        new DeleteFilesTask(selected).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                break;

            case R.id.item_share:
                // The empty check uses the adapter's selected paths, while the URI list below is
                // built from its checked items.
                ArrayList<String> selectedPaths = adapter.getSelectedPaths();
                if(selectedPaths.size()<1)
                {
                    Toast.makeText(appContext,"Select atLeast one item to share",Toast.LENGTH_SHORT).show();
                    return result;
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Instasave pictures share");
                // Plain file URIs and documents' own URIs, all tagged image/jpeg. With 3 selected,
                // the chooser title reads "Share 3 pictures using..".
                sendIntent.setType("image/jpeg");
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (VideoItem p : adapter.getCheckedItems()) {
                    uris.add(p.isDocumentUri ? Uri.parse(p.path) : Uri.fromFile(new File(p.path)));
                }
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(sendIntent, "Share " + uris.size() + " pictures using.."));
                break;
            case R.id.item_hide:
                final ArrayList<String> paths = adapter.getSelectedPaths();
                if (paths.isEmpty()) {
                    Toast.makeText(appContext, "Please select some items to lock", Toast.LENGTH_SHORT).show();
                    return result;
                }
                else {
                    // The locker package is checked before offering options; if it is absent the
                    // user is prompted to install it and the case breaks to the super call.
                    if (!AppUtils.isPackageInstalled("calculator.folder.lock", appContext.getPackageManager())) {
                        AppUtils.promptInstallLocker(MyDownloadsActivity.instance);
                        break;
                    }
                    showHideOptions(paths);
                }
                break;
        }
        // Reached by every case that breaks rather than returning early.
        result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public void onItemLongClick(final int position)
    {
        // Remembered so onActivityResult can remove this picture after a single-item hide.
        this.selectedPosition = position;
        // The index of each label is the which value handled below: 0 Share, 1 Repost, 2 Delete, 3
        // wallpaper, 4 hide, 5 Select Multiple.
        CharSequence[] items = new CharSequence[]{"Share","Repost","Delete","Set as wallpaper","Hide into locker","Select Multiple"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Take Action");
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0:
                        Uri phonemediaUri;
                        // On API 21 and up a document entry's stored string is parsed as a
                        // document URI and shared through DocumentFile. Otherwise a FileProvider content
                        // URI is built from the path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && savedItems.get(position).isDocumentUri)
                        {
                            DocumentFile documentFile = DocumentFile.fromSingleUri(getActivity(), Uri.parse(savedItems.get(position).path));
                            phonemediaUri = documentFile.getUri();
                        }
                        else
                        {
                            phonemediaUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(savedItems.get(position).path));
                        }
                        // Shown through a chooser, so the user picks the receiving app each time.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, phonemediaUri);
                        startActivity(Intent.createChooser(shareIntent, "Share Image"));
                        break;

                    case 1:
                        try
                        {
                            // If no activity matches the package-restricted intent, startActivity
                            // throws ActivityNotFoundException and the catch shows the
                            // not-installed message.
                            shareToInstagram("image/*", savedItems.get(position).path, savedItems.get(position).isDocumentUri);
                        }
                        catch (Exception e)
                        {
                            Toast.makeText(getActivity(),"Instagram is not installed on your phone to perform repost",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // Deletion of this one picture waits for confirmation, then runs on the
                        // thread pool.
                        AppUtils.confirm(MyDownloadsActivity.instance, new AppUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                new DeleteFileTask(position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                        break;
                    case 3:
                        new AsyncTask<Void,Void,Void>()
                        {
                            // Stays false when the picture cannot be read or set.
                            boolean set;
                            @Override
                            protected void onPreExecute()
                            {
                                Toast.makeText(getActivity(),"Applying...",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected Void doInBackground(Void... voids)
                            {
                                Bitmap bitmap = null;
                                try
                                {
                                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), savedItems.get(position).isDocumentUri ?
                                            Uri.parse(savedItems.get(position).path) : Uri.fromFile(new File(savedItems.get(position).path)));
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
                                try
                                {
                                    // A null bitmap returns early, so set stays false and the
                                    // failure toast is shown.
                                    if (bitmap == null)
                                        return null;
                                    wallpaperManager.setBitmap(bitmap);
                                    // Suggests the dimensions stored in StorageHelper.screenWidth
                                    // and screenHeight after the bitmap is applied.
                                    wallpaperManager.suggestDesiredDimensions(StorageHelper.screenWidth, StorageHelper.screenHeight);
                                    // Reached only when both calls above completed without an
                                    // IOException.
                                    set = true;
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid)
                            {
                                // Runs on the UI thread after the work, so the toast reflects the
                                // final value of set.
                                Toast.makeText(getActivity(),set ? "Wallpaper Set" : "Could not set wallpaper",Toast.LENGTH_SHORT).show();
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    case 4:
                        ArrayList<String> singleImage = new ArrayList<>();
                        // The stored string goes through StorageHelper.getPathFromUri before being
                        // handed to the locker. The multi-select hide path sends adapter paths as
                        // they are.
                        String path = StorageHelper.getPathFromUri(appContext,Uri.parse(savedItems.get(position).path));
                        singleImage.add(path);
                        // The path is converted before the install check, so that conversion runs
                        // even when the locker is missing.
                        if (!AppUtils.isPackageInstalled("calculator.folder.lock", appContext.getPackageManager()))
                        {
                            AppUtils.promptInstallLocker(MyDownloadsActivity.instance);
                            break;
                        }
                        showHideOptions(singleImage);
                        break;

                    case 5:
                        // Same switch as the Edit menu item, except the pressed picture is passed
                        // as the first check.
                        menu.setGroupVisible(R.id.defaultMenu,false);
                        menu.setGroupVisible(R.id.editedMenu,true);
                        selectionMode = true;
                        adapter.setItemChecked(position,0);
                        break;
                }
            }
        });
        builder.show();
    }
    public void removeItem(int position)
    {
        // Delegates the removal to the adapter, then updates the empty message for the new size.
        adapter.removeItem(position);
        updateEmptyState();
    }
    @Override
    public void onResume()
    {
        // The root view must be focusable and focused to receive the back key through its key
        // listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back key leaves selection mode instead of closing the screen
        getView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isConsumed = false;
                // Only the key release is handled, so one back press acts once.
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if(selectionMode)
                    {
                        selectionMode = false;
                        menu.setGroupVisible(R.id.defaultMenu,true);
                        menu.setGroupVisible(R.id.editedMenu,false);
                        adapter.clearSelection();
                        isConsumed = true;
                    }
                }
                // Returning false outside selection mode lets the back press reach the activity as
                // usual.
                return isConsumed;
            }
        });
        super.onResume();
    }
    /**
     * Deletes the one picture at a position fixed when the task is created, then removes it from
     * the adapter on the UI thread.
     */
    class DeleteFileTask extends AsyncTask<Void,Void,Void>
    {
        ProgressDialog progressDialog;
        int position;
        public DeleteFileTask(int position)
        {
            this.position = position;
        }
        @Override
        protected void onPreExecute()
        {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("deleting..");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            progressDialog.setMax(1);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // The position is read on the background thread, so it must still point at the same
            // entry as when the task was created.
            VideoItem item = savedItems.get(position);
            if(item.isDocumentUri)
            {
                DocumentFile documentFile = DocumentFile.fromSingleUri(getActivity(),Uri.parse(item.path));
                // The boolean returned by delete is ignored, so the row below is removed whether
                // or not deletion succeeded.
                documentFile.delete();
            }
            else
            {
                File f = new File(item.path);
                f.delete();
            }
            mediaDatabase.removeMedia(item.path);
            // Scans the old path so the media index can drop the removed file.
            StorageHelper.scanFile(getActivity(), new File(item.path),"image/*");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            try
            {
                if (progressDialog!=null&&progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                if(adapter!=null)
                {
                    adapter.removeItem(position);
                }
                updateEmptyState();
            }
            catch(Exception ignored) { }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Deletes every checked picture in the background, advancing a progress bar by one per item
     * and resetting selection mode at the end.
     */
    class DeleteFilesTask extends AsyncTask<Void,Integer,Void>
    {
        ProgressDialog progressDialog;
        ArrayList<VideoItem> items;
        public DeleteFilesTask(ArrayList<VideoItem> items)
        {
            this.items = items;
        }
        @Override
        protected void onPreExecute()
        {
            progressDialog = new ProgressDialog(MyDownloadsActivity.instance);
            progressDialog.setTitle("Deleting");
            progressDialog.setMessage("Deleting files...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            // The maximum equals the number of items, so with three items the bar reads 1/3, 2/3
            // and 3/3.
            progressDialog.setMax(items.size());
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            int count = 0;
            for (VideoItem item:items)
            {
                if(item.isDocumentUri)
                {
                    DocumentFile documentFile = DocumentFile.fromSingleUri(getActivity(),Uri.parse(item.path));
                    documentFile.delete();
                }
                else
                {
                    File f = new File(item.path);
                    f.delete();
                }
                mediaDatabase.removeMedia(item.path);
                // Removes the item from savedItems by object, one item at a time, on the UI thread,
                // which reads the list.
                MyDownloadsActivity.instance.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Removes by object, so an item's index shifting after earlier removals
                        // does not matter.
                        savedItems.remove(item);
                    }
                });
                // Scans each old path so the media index drops the removed file.
                StorageHelper.scanFile(appContext, new File(item.path),"image/*");
                count++;
                // Sends the running count, which onProgressUpdate shows on the UI thread.
                publishProgress(count);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            try
            {
                if (progressDialog!=null&&progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                // Selection mode ends only after every item has been processed.
                selectionMode = false;
                updateEmptyState();
                adapter.removeItems(items);
                adapter.clearSelection();
                menu.setGroupVisible(R.id.defaultMenu,true);
                menu.setGroupVisible(R.id.editedMenu,false);
            }
            catch(Exception ignored) {}
            super.onPostExecute(aVoid);
        }
    }
}
