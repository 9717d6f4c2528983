/*
 * Robolectric tests for the buttons on a history row, the main menu, and the links that open the
 * Instagram app. start seeds the store with a photo post and a video post, served by the local
 * server, and builds MainActivity. Row 0 is the video post and row 1 is the photo post. tap clicks
 * a row button and waits for that button's download dialog to close, then the test checks the
 * files saved to the folders or the tree, the store's records, media-scanner paths, the clipboard
 * and started intents. Each served body is the media's own name, so reading a saved file shows
 * which download it came from.
 */
package mideno.instasave;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toolbar;

import mideno.instasave.activities.DemoActivity;
import mideno.instasave.activities.MainActivity;
import mideno.instasave.activities.MyDownloadsActivity;
import mideno.instasave.activities.SettingActivity;
import mideno.instasave.activities.VideoviewActivity;
import mideno.instasave.helperclasses.StorageHelper;
import mideno.instasave.helperclasses.database.DownloadStore;
import mideno.instasave.models.DownloadItem2;
import mideno.instasave.models.DownloadedMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A history row's actions, the main menu, opening the Instagram app. */
public class PostActionsTest extends AppTest {
    private static final String IG = "com.instagram.android";
    /**
     * start sets this, and tap reads its list of rows.
     */
    private MainActivity main;

    /** The history holds a photo post (row 1) and a video post (row 0), served by the local server. */
    private void start() throws Exception {
        DownloadStore store = new DownloadStore(app);
        for (String media : new String[]{"a.jpg", "v.mp4"}) {
            serve("media/" + media, media);
            DownloadItem2 post = new DownloadItem2();
            post.setUsername("ann");
            post.setCaption("sunset");
            // Both posts use a.jpg as their image. Only the second post gets a real video URL.
            post.setImageUrl(server.url("media/a.jpg"));
            post.setVideoUrl(media.equals("a.jpg") ? "Not Video" : server.url("media/v.mp4"));
            store.addItem(post);
        }
        // The store is closed so the activity reads the rows through its own connection.
        store.close();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /** Taps a row's button and waits until the download dialog closes. */
    private void tap(int row, int button) throws Exception {
        View view = ((ViewGroup) main.findViewById(R.id.RVPostList)).getChildAt(row);
        // performClick must report that a listener handled the click.
        assertTrue(view.findViewById(button).performClick());
        // The latest dialog is captured right after the click. If the click showed no dialog, this
        // is an earlier one that has already closed, and the wait returns at once.
        final android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
    }

    private ArrayList<String> recorded() {
        DownloadStore store = new DownloadStore(app);
        ArrayList<String> paths = new ArrayList<>();
        for (DownloadedMedia m : store.getAllMedia()) paths.add(m.getPath());
        store.close();
        return paths;
    }

    private String read(Uri uri) throws Exception {
        InputStream in = app.getContentResolver().openInputStream(uri);
        byte[] b = new byte[64];
        // A single read of at most 64 bytes is enough for the short bodies served here.
        int n = in.read(b);
        in.close();
        return new String(b, 0, n);
    }

    private void installInstagram() {
        PackageInfo info = new PackageInfo();
        info.packageName = IG;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Intent repost() {
        Intent repost = nextActivity();
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        assertEquals(IG, repost.getPackage());
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Repost copies a credit line with the post's username, followed by its caption, to the
        // clipboard.
        assertEquals("#Repost from @ann by @SampleSaver.Studio\n• • •\nsunset", clip.getText().toString());
        return repost;
    }

    @Test
    public void rowActionsInFolders() throws Exception {
        start();
        installInstagram();
        File photo = new File(Environment.getExternalStorageDirectory(), "InstaSave/photos/a.jpg");
        File video = new File(Environment.getExternalStorageDirectory(), "InstaSave/videos/v.mp4");
        // The photo row hides its View button, since there is nothing to play.
        assertEquals(View.GONE, ((ViewGroup) main.findViewById(R.id.RVPostList)).getChildAt(1)
                .findViewById(R.id.BTNView).getVisibility());
        tap(1, R.id.BTNDownloadPost);
        assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());
        assertEquals("a.jpg", read(Uri.fromFile(photo)));
        assertEquals(Arrays.asList(photo.getPath()), recorded());
        // The saved file's path is passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
        // The served bytes change, but the second download is refused and the file keeps its first
        // contents.
        serve("media/a.jpg", "changed");
        tap(1, R.id.BTNDownloadPost);
        assertEquals("This file is already downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals("a.jpg", read(Uri.fromFile(photo)));

        tap(1, R.id.BTNShare);
        Intent share = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(photo), share.getParcelableExtra(Intent.EXTRA_STREAM));
        tap(1, R.id.BTNRepost);
        assertEquals("a.jpg", read(repost().getParcelableExtra(Intent.EXTRA_STREAM)));

        // View on the video row downloads it first, then plays the local path. The store then
        // holds both files, photo first.
        tap(0, R.id.BTNView);
        Intent play = nextActivity();
        assertEquals(VideoviewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra("url"));
        assertEquals("v.mp4", read(Uri.fromFile(video)));
        assertEquals(Arrays.asList(photo.getPath(), video.getPath()), recorded());
    }

    @Test
    public void rowActionsInDocumentTree() throws Exception {
        // The tree is picked before start, so every download in this test goes into it.
        useTree();
        start();
        installInstagram();
        tap(0, R.id.BTNView);
        Intent play = nextActivity();
        assertEquals(VideoviewActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the document's content URI, which reads back the served bytes.
        Uri video = Uri.parse(play.getStringExtra("url"));
        assertEquals("v.mp4", read(video));
        assertTrue(treeFile("InstaSave/videos/v.mp4").isFile());
        // The video is served with new bytes, yet View plays the same URI and the file still reads
        // "v.mp4", so it was not downloaded again.
        serve("media/v.mp4", "changed");
        tap(0, R.id.BTNView);
        assertEquals(video.toString(), nextActivity().getStringExtra("url"));
        tap(0, R.id.BTNShare);
        Intent share = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(video, share.getParcelableExtra(Intent.EXTRA_STREAM));
        tap(0, R.id.BTNRepost);
        assertEquals(video, repost().getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("v.mp4", read(video));

        tap(1, R.id.BTNDownloadPost);
        assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());
        assertEquals("a.jpg", read(Uri.fromFile(treeFile("InstaSave/photos/a.jpg"))));
        assertEquals(2, recorded().size());
        // The photo's record is its content URI. It sits at index 1 because the video was recorded
        // first.
        assertTrue(recorded().get(1).startsWith("content://") && recorded().get(1).endsWith("a.jpg"));
        // The scanner still gets the tree file's filesystem path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(treeFile("InstaSave/photos/a.jpg").getPath()));
    }

    @Test
    public void failedDownloadIsToldAndLeavesNothing() throws Exception {
        useTree();
        start();
        // The served file is removed so that the request fails.
        new File(site, "media/a.jpg").delete();
        tap(1, R.id.BTNDownloadPost);
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
        // A failed download leaves neither a record nor a file in the tree.
        assertTrue(recorded().isEmpty());
        assertFalse(treeFile("InstaSave/photos/a.jpg").exists());
        serve("media/a.jpg", "a.jpg");
        tap(1, R.id.BTNDownloadPost);
        assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());
        // a server that stops sending: the read times out
        StorageHelper.posts.get(0).setVideoUrl(stall("v.mp4", new byte[20000], 5000));
        tap(0, R.id.BTNDownloadPost);
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(treeFile("InstaSave/videos/v.mp4").exists());
    }

    @Test
    public void repostWithoutInstagramApp() throws Exception {
        start();
        shadowOf(app).checkActivities(true);
        tap(1, R.id.BTNRepost);
        // With no Instagram activity to resolve, nothing is started, but the photo was still
        // downloaded and recorded.
        assertNull(nextActivity());
        assertEquals(1, recorded().size());
    }

    @Test
    public void mainMenuSharesAppAndOpensScreens() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((Toolbar) main.findViewById(R.id.Toolbar)).getMenu();
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_share));
        Intent share = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with the app's store details id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=mideno.instasave"));
        int[] items = {R.id.action_help, R.id.action_download, R.id.action_setting};
        Class<?>[] screens = {DemoActivity.class, MyDownloadsActivity.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(items[i]));
            assertEquals(screens[i].getName(), nextActivity().getComponent().getClassName());
        }
    }

    @Test
    public void openInstagramAppElseStoreElseWebPage() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        main.findViewById(R.id.TVOpenInsta).performClick();
        // Without Instagram installed, the first choice is the market link for its package.
        assertEquals("market://details?id=" + IG, nextActivity().getDataString());

        // no store app: only a browser answers
        String web = "http://play.google.com/store/apps/details?id=" + IG;
        // With activity checking on, only this web URL has a handler, so the market intent fails
        // and the web page opens instead.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.TBMain_Icon).performClick();
        assertEquals(web, nextActivity().getDataString());

        installInstagram();
        ComponentName launcher = new ComponentName(IG, IG + ".Main");
        // The registered launcher activity, with its MAIN/LAUNCHER filter, is what the three views
        // must open once Instagram is installed.
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        for (int id : new int[]{R.id.TBMain_Icon, R.id.TVOpenInsta, R.id.IVHeadOpen_Insta}) {
            main.findViewById(id).performClick();
            assertEquals(launcher, nextActivity().getComponent());
        }
    }
}
