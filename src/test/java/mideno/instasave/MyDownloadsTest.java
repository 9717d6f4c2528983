/*
 * Robolectric tests for the pictures and videos tabs of the downloads screen. Each test writes
 * real PNG files into the photo or video folder, or into the picked document tree, and records
 * them in DownloadStore. The test then opens MyDownloadsActivity on a tab and drives grid cells,
 * long-press dialogs, confirmation dialogs and the toolbar menu. Assertions cover the files on
 * disk, the store rows, the started intents and the toasts. The open method sets act and grid,
 * which cell, count, menu and the other helpers read, so every test must call open before using
 * them. The grids list newest first, so the last file added appears at cell 0.
 */
package mideno.instasave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Checkable;
import android.widget.GridView;

import mideno.instasave.activities.MainActivity;
import mideno.instasave.activities.MyDownloadsActivity;
import mideno.instasave.activities.SettingActivity;
import mideno.instasave.activities.ViewImageActivity;
import mideno.instasave.activities.VideoviewActivity;
import mideno.instasave.fragments.SavedPicturesFragment;
import mideno.instasave.fragments.VideosFragment;
import mideno.instasave.helperclasses.StorageHelper;
import mideno.instasave.helperclasses.database.DownloadStore;
import mideno.instasave.models.DownloadedMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The pictures and videos tabs of My downloads, over files and tree documents. */
public class MyDownloadsTest extends AppTest {
    /**
     * Both fields are set by open. The helpers below assume they point at the screen and tab that
     * are currently open.
     */
    MyDownloadsActivity act;
    GridView grid;

    /** A downloaded file in the folder (or a tree document when doc), recorded in the store. */
    String add(File dir, String name, boolean doc) throws Exception {
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        // Real PNG bytes are written so that decoding the file, as the Decoder shadow does, yields
        // an actual bitmap.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // For a tree document, the document id is built from the folder's own name plus the file
        // name. A folder therefore has to sit directly under the tree's InstaSave directory, like
        // photos or videos.
        String path = doc ? DocumentsContract.buildDocumentUriUsingTree(Uri.parse(TREE),
                "primary:DCIM/InstaSave/" + dir.getName() + "/" + name).toString() : dir + "/" + name;
        // The returned path is recorded exactly as built, so stored() lists the same string.
        new DownloadStore(app).addDownload(app, path);
        return path;
    }

    String pic(String name) throws Exception {
        return add(StorageHelper.getPhotoFolder(app), name, false);
    }

    String vid(String name) throws Exception {
        return add(StorageHelper.getVideoFolder(app), name, false);
    }

    /**
     * This lists the store's paths in the order it returns them. The assertions show insertion
     * order, for example a, b, c.
     */
    ArrayList<String> stored() {
        ArrayList<String> paths = new ArrayList<>();
        for (DownloadedMedia m : new DownloadStore(app).getAllMedia()) {
            paths.add(m.getPath());
        }
        return paths;
    }

    void tab(int page) {
        ((ViewGroup) act.findViewById(R.id.tabs)).getChildAt(page).performClick();
        idle();
    }

    Fragment open(int page) throws Exception {
        return open(page, null);
    }

    /** Opens My downloads (with the app's intent) on the tab and waits for its grid. */
    Fragment open(int page, Intent intent) throws Exception {
        act = Robolectric.buildActivity(MyDownloadsActivity.class, intent).setup().get();
        tab(page);
        // The shown fragment is reached through its class's static instance: page 0 is pictures,
        // any other page is videos.
        Fragment fragment = page == 0 ? SavedPicturesFragment.instance : VideosFragment.instance;
        grid = (GridView) fragment.getView().findViewById(R.id.recycler_view);
        // The grid's adapter appears only after the media listing completes, so the test waits for
        // it.
        waitFor(() -> grid.getAdapter() != null);
        return fragment;
    }

    int count() {
        // Idling first applies pending adapter updates, such as a removal after a delete.
        idle();
        return grid.getAdapter().getCount();
    }

    View cell(int i, int id) {
        idle();
        return grid.getChildAt(i).findViewById(id);
    }

    /** Long press on a cell and pick the action. */
    void action(int i, String label) {
        // The long press opens a list dialog. The action is chosen by finding the label's position
        // among the items, so a label that is not listed gives -1.
        cell(i, R.id.ivAlbumThumb).performLongClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(label));
        idle();
    }

    /** rlDelete (DELETE / MOVE) or rlCancel (CANCEL / KEEP A COPY) of the latest dialog. */
    void press(int id) {
        // The confirmation dialog is a custom view, so its buttons are found by id rather than
        // through an AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    Menu menu() {
        return ((Toolbar) act.findViewById(R.id.toolbar)).getMenu();
    }

    void menu(int id) {
        act.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(id));
        idle();
    }

    /**
     * Checking both items pins the toolbar fully: hide shows only while selecting, and play shows
     * only while not selecting.
     */
    void assertSelecting(boolean selecting) {
        assertEquals(selecting, menu().findItem(R.id.item_hide).isVisible());
        assertEquals(!selecting, menu().findItem(R.id.item_play).isVisible());
    }

    static boolean back(Fragment fragment) {
        // The return value tells whether the fragment consumed back. It is true when leaving
        // selection mode and false when there was nothing to leave.
        return fragment.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static CharSequence alertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    /**
     * This is the content URI expected for a plain file shared on its own: the provider's root
     * prefix followed by the file's absolute path.
     */
    static Uri provided(String path) {
        return Uri.parse("content://mideno.instasave.provider/root" + path);
    }

    /** The stream of the intent the share chooser offers. */
    Object shared() {
        // The share chooser wraps the actual send intent in EXTRA_INTENT, so the stream is read
        // from the inner intent.
        Intent send = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getExtras().get(Intent.EXTRA_STREAM);
    }

    /** Selects every item, shares them and leaves selection mode: what the share got. */
    Object sharedAll() {
        // The order matters: edit enters selection mode, select all checks every cell, and share
        // sends them.
        for (int id : new int[]{R.id.item_edit, R.id.item_selectall, R.id.item_share}) menu(id);
        Object all = shared();
        menu(R.id.item_cancel);
        return all;
    }

    void installLocker() {
        PackageInfo info = new PackageInfo();
        // Installing this package makes "Hide into locker" send a request to it instead of showing
        // the alert.
        info.packageName = "calculator.folder.lock";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The locker app answers OK to the hide request; returns its paths. */
    ArrayList<String> lockerAnswers(boolean move) {
        Intent request = nextActivity();
        assertEquals("FOLDERLOCK_LOCK_FROM_INSTAGRAM_ACTIVITY", request.getAction());
        // The default is !move, so the assertion fails if the doCut extra is missing altogether.
        assertEquals(move, request.getBooleanExtra("doCut", !move));
        // Answering OK stands in for the locker's success. The activity is then expected to act on
        // it, for example by dropping moved items.
        shadowOf(act).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        return request.getStringArrayListExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void picturesTab() throws Exception {
        // Here a and b are pictures, c is a video, and gone is a picture whose file is deleted
        // after it was recorded.
        String a = pic("a.jpg"), b = pic("b.png"), c = vid("c.mp4"), gone = pic("gone.gif");
        new File(gone).delete();
        // The screen is opened through the settings row so that the intent the app builds is the
        // one used.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.LLDownload).performClick();
        open(0, nextActivity());
        // Only a and b are listed. The stored paths show that the record for the missing file was
        // also dropped, while the video c stays.
        assertEquals(2, count());
        assertEquals(b, SavedPicturesFragment.savedItems.get(0).path);
        assertEquals(Arrays.asList(a, b, c), stored());

        // Newest comes first, so cell 1 is a, and its grid position is passed along.
        cell(1, R.id.ivAlbumThumb).performClick();
        Intent view = nextActivity();
        assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(1, view.getIntExtra("position", -1));
        menu(R.id.item_play);
        Activity player = Robolectric.buildActivity(ViewImageActivity.class, nextActivity()).setup().get();
        // With two pictures, the slideshow is still running after 3 seconds and has finished by 6
        // seconds.
        idleFor(3000);
        assertFalse(player.isFinishing());
        idleFor(3000);
        assertTrue(player.isFinishing());

        // Cell 0 is b.
        action(0, "Delete");
        press(R.id.rlDelete);
        waitFor(() -> count() == 1);
        assertFalse(new File(b).exists());
        assertEquals(Arrays.asList(a, c), stored());
    }

    @Test
    public void videosTab() throws Exception {
        String v1 = vid("v1.mp4"), v2 = vid("v2.mkv"), p = pic("p.jpg");
        // This screen is reached from the main menu's download item.
        shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).clickMenuItem(R.id.action_download);
        Fragment fragment = open(1, nextActivity());
        assertEquals(2, count());
        // the view built again, as a pager's detach and attach do, lists each video once
        for (boolean attach : new boolean[]{false, true}) {
            FragmentTransaction t = act.getSupportFragmentManager().beginTransaction();
            (attach ? t.attach(fragment) : t.detach(fragment)).commit();
            act.getSupportFragmentManager().executePendingTransactions();
        }
        // The rebuilt view has a new grid, so the test looks it up again.
        grid = (GridView) fragment.getView().findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, count());
        // Cell 1 is v1, and the player receives its path in the "url" extra.
        cell(1, R.id.ivAlbumThumb).performClick();
        Intent play = nextActivity();
        assertEquals(VideoviewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(v1, play.getStringExtra("url"));
        // Play starts from the newest video, v2.
        menu(R.id.item_play);
        assertEquals(v2, nextActivity().getStringExtra("url"));

        // Deleting cell 0 removes v2. The picture p stays in the store.
        action(0, "Delete");
        press(R.id.rlDelete);
        waitFor(() -> count() == 1);
        assertFalse(new File(v2).exists());
        assertEquals(Arrays.asList(v1, p), stored());
    }

    @Test
    public void emptyTabs() throws Exception {
        open(0);
        assertTrue(visibleTexts(act).contains("You don't have any saved pictures"));
        menu(R.id.item_play);
        assertEquals("There is no items to play", toast());
        menu(R.id.item_edit);
        assertEquals("There is no items to edit", toast());
        // Because editing is refused on an empty tab, selection mode is never entered.
        assertSelecting(false);
        tab(1);
        assertTrue(visibleTexts(act).contains("You don't have any saved videos"));
    }

    @Test
    public void picturesSelectionMode() throws Exception {
        // The grid shows these newest first, so it reads c, b, a.
        String a = pic("a.jpg"), b = pic("b.jpg"), c = pic("c.jpg");
        Fragment fragment = open(0);
        menu(R.id.item_edit);
        assertSelecting(true);
        assertEquals(View.VISIBLE, cell(0, R.id.checkBox1).getVisibility());
        menu(R.id.item_delete);
        // With nothing checked yet, delete, share and hide each only toast.
        assertEquals("No items selected to delete", toast());
        menu(R.id.item_share);
        assertEquals("Select atLeast one item to share", toast());
        menu(R.id.item_hide);
        assertEquals("Please select some items to lock", toast());

        // Cell 2 is a. A multi-select share sends file URIs, unlike the provider URI used for a
        // single share.
        cell(2, R.id.checkBox1).performClick();
        menu(R.id.item_share);
        assertEquals(Arrays.asList(Uri.fromFile(new File(a))), shared());
        assertTrue(back(fragment));
        assertSelecting(false);
        assertEquals(View.GONE, cell(0, R.id.checkBox1).getVisibility());
        // The first back leaves selection mode. This second one has nothing to consume.
        assertFalse(back(fragment));

        // "Select Multiple" enters selection mode with the pressed cell already checked.
        action(1, "Select Multiple");
        assertTrue(((Checkable) cell(1, R.id.checkBox1)).isChecked());
        menu(R.id.item_selectall);
        menu(R.id.item_delete);
        // Cancel leaves all three pictures in place.
        press(R.id.rlCancel);
        assertEquals(3, count());
        menu(R.id.item_delete);
        press(R.id.rlDelete);
        waitFor(() -> count() == 0);
        assertTrue(stored().isEmpty());
        assertFalse(new File(a).exists() || new File(b).exists() || new File(c).exists());
        // Once everything is deleted, the empty message returns and selection mode is left on its
        // own.
        assertTrue(visibleTexts(act).contains("You don't have any saved pictures"));
        assertSelecting(false);
    }

    /** The framework's wallpaper service; Robolectric's own shadow does not load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * This holds the bitmap from the last setBitmap call, so a test can inspect what was
         * applied.
         */
        static Bitmap bitmap;

        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            // This returns a framework WallpaperManager created without running its constructor.
            return Shadow.newInstanceOf(WallpaperManager.class);
        }

        @Implementation
        protected void setBitmap(Bitmap b) {
            bitmap = b;
        }

        /**
         * This is a no-op so that the call succeeds without a wallpaper service.
         */
        @Implementation
        protected void suggestDesiredDimensions(int w, int h) {
        }
    }

    /** The device's decoder, which reads the picture; Robolectric's makes one from the name alone. */
    @Implements(MediaStore.Images.Media.class)
    public static class Decoder {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The bitmap comes from the file's real bytes. For a deleted file, openInputStream
            // throws, which the test expects to end in the failure toast.
            return BitmapFactory.decodeStream(resolver.openInputStream(uri));
        }
    }

    @Test
    @Config(shadows = {Wallpaper.class, Decoder.class})
    public void pictureActions() throws Exception {
        String a = pic("a.jpg");
        open(0);
        action(0, "Share");
        // Sharing a single plain file uses the provider URI, not a file URI.
        assertEquals(provided(a), shared());
        action(0, "Repost");
        Intent repost = nextActivity();
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals(provided(a), repost.getParcelableExtra(Intent.EXTRA_STREAM));
        // Once no Instagram activity resolves, repost only toasts.
        shadowOf(app).checkActivities(true);
        action(0, "Repost");
        assertEquals("Instagram is not installed on your phone to perform repost", toast());

        action(0, "Set as wallpaper");
        // "Applying..." appears at once, while the wallpaper is set in the background.
        assertEquals("Applying...", toast());
        waitFor(() -> "Wallpaper Set".equals(toast()));
        assertNotNull(Wallpaper.bitmap);
        // The file is deleted so that decoding fails on the next attempt.
        new File(a).delete();
        action(0, "Set as wallpaper");
        waitFor(() -> "Could not set wallpaper".equals(toast()));
    }

    @Test
    public void picturesHideIntoLocker() throws Exception {
        String a = pic("a.jpg"), b = pic("b.jpg"), c = pic("c.jpg");
        open(0);
        action(0, "Hide into locker");
        // Without the locker package, hiding shows an alert with this title.
        assertEquals("Folder Lock needed", alertTitle());

        installLocker();
        action(0, "Hide into locker");
        // Cancel here means keep a copy. Cell 0 is c, and it is sent with doCut false.
        press(R.id.rlCancel);
        assertEquals(Arrays.asList(c), lockerAnswers(false));
        // A copy does not remove the picture from the grid.
        assertEquals(3, count());

        menu(R.id.item_edit);
        // Cell 1 is b. It is moved, so it leaves both the grid and the store.
        cell(1, R.id.checkBox1).performClick();
        menu(R.id.item_hide);
        press(R.id.rlDelete);
        assertEquals(Arrays.asList(b), lockerAnswers(true));
        assertEquals(2, count());
        assertEquals(Arrays.asList(a, c), stored());
        assertSelecting(false);

        // Cell 0 is now c. Once it is moved, only a remains.
        action(0, "Hide into locker");
        press(R.id.rlDelete);
        lockerAnswers(true);
        assertEquals(1, count());
        assertEquals(a, SavedPicturesFragment.savedItems.get(0).path);
    }

    @Test
    public void videosSelectionAndLocker() throws Exception {
        String v1 = vid("v1.mp4"), v2 = vid("v2.mp4"), v3 = vid("v3.mp4");
        Fragment fragment = open(1);
        action(0, "Hide into locker");
        assertEquals("Folder Lock needed", alertTitle());
        installLocker();
        // Cell 0 is v3, which becomes the single checked video.
        action(0, "Select Multiple");
        menu(R.id.item_share);
        assertEquals(Arrays.asList(Uri.fromFile(new File(v3))), shared());
        menu(R.id.item_hide);
        press(R.id.rlDelete);
        assertEquals(Arrays.asList(v3), lockerAnswers(true));
        assertEquals(Arrays.asList(v1, v2), stored());
        assertEquals(2, count());

        menu(R.id.item_edit);
        // Back cancels a selection mode that was just entered.
        assertTrue(back(fragment));
        assertSelecting(false);
        menu(R.id.item_edit);
        menu(R.id.item_selectall);
        menu(R.id.item_delete);
        press(R.id.rlDelete);
        waitFor(() -> count() == 0);
        assertTrue(stored().isEmpty());
        assertFalse(new File(v1).exists() || new File(v2).exists());
        assertTrue(visibleTexts(act).contains("You don't have any saved videos"));
    }

    /** Documents of the chosen tree beside files downloaded before it was picked. */
    @Test
    @Config(shadows = Wallpaper.class)
    public void treeDocuments() throws Exception {
        // These files are downloaded into the folders before the tree is picked. They must keep
        // showing alongside the tree documents.
        String oldP = pic("old.jpg"), oldV = vid("old.mp4");
        useTree();
        File photos = treeFile("InstaSave/photos"), videos = treeFile("InstaSave/videos");
        // Both "gone" documents are recorded and then deleted on disk, so their records should be
        // dropped when the tab lists.
        String p = add(photos, "t.jpg", true), v = add(videos, "t.mp4", true), gone = add(photos, "gone.jpg", true);
        add(videos, "gone.mp4", true);
        new File(photos, "gone.jpg").delete();
        new File(videos, "gone.mp4").delete();
        open(0);
        // The two listed pictures are t.jpg and old.jpg.
        assertEquals(2, count());
        assertFalse(stored().contains(gone));
        // A tree item is shared by its document URI, and an older file by its file URI, newest
        // first.
        assertEquals(Arrays.asList(Uri.parse(p), Uri.fromFile(new File(oldP))), sharedAll());
        action(0, "Share");
        // A single share of a tree document also uses the document URI, not the provider URI.
        assertEquals(Uri.parse(p), shared());
        action(0, "Repost");
        assertEquals(Uri.parse(p), nextActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        action(0, "Set as wallpaper");
        waitFor(() -> "Wallpaper Set".equals(toast()));
        // Only the Wallpaper shadow is installed here, so Robolectric's own decoder builds the
        // bitmap and describes it by the URI it was given.
        assertEquals("Bitmap for " + p, shadowOf(Wallpaper.bitmap).getDescription());
        action(1, "Share");
        assertEquals(provided(oldP), shared());
        action(0, "Delete");
        press(R.id.rlDelete);
        waitFor(() -> count() == 1);
        assertFalse(new File(photos, "t.jpg").exists());

        open(1);
        assertEquals(Arrays.asList(Uri.parse(v), Uri.fromFile(new File(oldV))), sharedAll());
        action(0, "Share");
        assertEquals(Uri.parse(v), shared());
        action(0, "Repost");
        assertEquals(Uri.parse(v), nextActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        action(1, "Share");
        assertEquals(provided(oldV), shared());
        installLocker();
        action(0, "Hide into locker");
        press(R.id.rlCancel);
        // The locker is given the file path of the tree document, not its content URI.
        assertEquals(Arrays.asList(videos + "/t.mp4"), lockerAnswers(false));
        action(0, "Delete");
        press(R.id.rlDelete);
        waitFor(() -> count() == 1);
        assertFalse(new File(videos, "t.mp4").exists());
        // Only the two files from before the tree remain in the store.
        assertEquals(Arrays.asList(oldP, oldV), stored());
    }
}
