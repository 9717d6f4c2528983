/*
 * Robolectric tests for the splash, settings, guide and remote-config screens. Each test builds
 * real activities, drives their views or menus, and then checks what they started, what they
 * toasted, what they saved to preferences and what they wrote to the database. The tests read
 * started intents one at a time through nextActivity, which returns null once nothing more is
 * queued. That null result is how a test proves that nothing else was started. The splash tests
 * advance the looper clock with idleFor so they can observe the timed hand-off to MainActivity.
 */
package mideno.instasave;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.widget.TextView;

import mideno.instasave.activities.DemoActivity;
import mideno.instasave.activities.MainActivity;
import mideno.instasave.activities.MyDownloadsActivity;
import mideno.instasave.activities.RemoteConfigTask;
import mideno.instasave.activities.SettingActivity;
import mideno.instasave.activities.SplashActivity;
import mideno.instasave.activities.WebviewActivity;
import mideno.instasave.helperclasses.StorageHelper;
import mideno.instasave.helperclasses.database.DownloadStore;
import mideno.instasave.helperclasses.database.PostStore;
import mideno.instasave.models.DownloadItem2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, settings, guide, remote config. */
public class LaunchSettingsTest extends AppTest {
    /**
     * This is the only permission these tests deny, grant or answer for the splash screen.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void launchWithPermissionOpensMainAfterFourSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 3900 ms the splash has started nothing yet. After 100 ms more, at 4000 ms in total,
        // MainActivity is started, so the delay is pinned from both sides.
        idleFor(3900);
        assertNull(nextActivity());
        idleFor(100);
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The splash finishes itself when it hands off, so it does not stay on the back stack.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchWithoutPermissionAsksUntilGrantedAndWarnsOnce() {
        shadowOf(app).denyPermissions(STORAGE);
        // With rationale set to true, a denial is not treated as final, so the splash is expected
        // to ask again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first request must carry this exact request code.
        assertEquals(143, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Idling well past the 4000 ms delay, while the request is still unanswered, checks that
        // the timer alone does not open MainActivity.
        idleFor(5000);
        // There are two denials. Each one must lead to a fresh request dialog, which answer
        // checks. The toast count stays at 1 after both, so the warning is shown only once across
        // repeated denials.
        for (int denial = 1; denial <= 2; denial++) {
            answer(splash, PackageManager.PERMISSION_DENIED);
            assertEquals("Without write permission app will not work properly", ShadowToast.getTextOfLatestToast());
            assertEquals(1, ShadowToast.shownToastCount());
        }
        answer(splash, PackageManager.PERMISSION_GRANTED);
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // "don't ask again": the system denies at once, so the splash stops asking and opens the app
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        // This splash is new and rationale is now false, so a single denial is final.
        SplashActivity denied = Robolectric.buildActivity(SplashActivity.class).setup().get();
        answer(denied, PackageManager.PERMISSION_DENIED);
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(denied.isFinishing());
    }

    /** The permission dialog the splash opened (and nothing else) answers as the system would. */
    private void answer(SplashActivity splash, int result) {
        // The next started intent must be the system permission request, and nothing may follow
        // it. The result is then sent back with the names and results extras that the request
        // activity would return, with RESULT_OK even for a denial.
        Intent ask = nextActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertNull(nextActivity());
        shadowOf(splash).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    @Test
    public void pickedFolderIsShownStoredAndTakesLaterDownloads() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView path = settings.findViewById(R.id.TVPath);
        // Before any folder is picked, the shown path is the InstaSave folder under external
        // storage.
        assertEquals(Environment.getExternalStorageDirectory() + "/InstaSave", path.getText().toString());

        settings.findViewById(R.id.LLChangeFolderLocation).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The picker must be the document-tree chooser, opened with request code 42.
        assertEquals(42, picker.requestCode);
        int grant = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // The persistable flag is included so the activity can keep its grant. Without it, the
        // persisted permission checked further down could not exist.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(TREE))
                .addFlags(grant | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        // The label shows a readable path for the picked tree, not the raw tree URI that is
        // stored.
        assertEquals("/storage/primary/DCIM/InstaSave", path.getText().toString());
        assertEquals(TREE, StorageHelper.getDownloadPath(app));
        assertTrue(StorageHelper.isTreeUriSet(app));
        assertTrue(app.getContentResolver().getPersistedUriPermissions().get(0).isWritePermission());

        // After the pick, a photo post downloaded from history must land inside the tree. The
        // served file is 3 bytes, and the final check measures exactly that size.
        serve("p/photo.jpg", new byte[]{1, 2, 3});
        DownloadItem2 post = new DownloadItem2();
        post.setUsername("ann");
        post.setImageUrl(server.url("p/photo.jpg"));
        // These tests put the literal "Not Video" in the video URL of a photo-only post.
        post.setVideoUrl("Not Video");
        new DownloadStore(app).addItem(post);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = main.findViewById(R.id.RVPostList);
        // Idling lets the RecyclerView lay out its rows before the first child is read.
        idle();
        rows.getChildAt(0).findViewById(R.id.BTNDownloadPost).performClick();
        // The download runs off the main thread, so the test polls for the completion toast rather
        // than asserting at once.
        waitFor(() -> "Download Complete".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, treeFile("InstaSave/photos/photo.jpg").length());
    }

    @Test
    public void settingsRowsOpenScreensAndHomeAndBackCloseIt() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The two arrays run in parallel: clicking rows[i] must start screens[i].
        int[] rows = {R.id.LLDownload, R.id.LLGuide, R.id.LLBrowseInsta};
        Class<?>[] screens = {MyDownloadsActivity.class, DemoActivity.class, WebviewActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextActivity().getComponent().getClassName());
        }
        settings.findViewById(R.id.LLYoutube).performClick();
        // The first attempt targets the YouTube app scheme.
        assertEquals("vnd.youtube:lXxptsTIvqQ", nextActivity().getDataString());
        // no YouTube app: the watch page in a browser
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=lXxptsTIvqQ"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        settings.findViewById(R.id.LLYoutube).performClick();
        assertEquals(web.getData(), nextActivity().getData());

        // The home (up) menu item must close the screen.
        settings.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
        // A fresh activity is built because the first one is already finishing.
        SettingActivity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void guideOpensFromMainMenuAndShowsTheGuide() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.widget.Toolbar toolbar = main.findViewById(R.id.Toolbar);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, toolbar.getMenu().findItem(R.id.action_help));
        Intent intent = nextActivity();
        assertEquals(DemoActivity.class.getName(), intent.getComponent().getClassName());
        // The guide is built from the intent that MainActivity actually started.
        DemoActivity guide = Robolectric.buildActivity(DemoActivity.class, intent).setup().get();
        assertTrue(visibleTexts(guide).contains(app.getString(R.string.guide_text)));
    }

    @Test
    public void remoteConfigReplacesStoredUsersAndFailedFetchKeepsThem() throws Exception {
        PostStore store = new PostStore(app);
        // This stale row must be gone once the config is applied.
        store.insert("0", "old", "Old", "");
        // The "advanced" list holds two users. The second has no full_name or profile_pic_url, and
        // the expected rows show those fields stored as empty strings.
        serve("config.json", "{\"advanced\":[{\"id\":\"1\",\"username\":\"ann\",\"full_name\":\"Ann A\","
                + "\"profile_pic_url\":\"http://p/a.jpg\"},{\"id\":\"2\",\"username\":\"bob\"}],\"other\":[]}");
        // This preference points the fetch at the local server. It is committed, not applied, so
        // it is on disk before MainActivity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("remote_config_url", server.url("config.json")).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building MainActivity starts the fetch. The expected rows show the old user replaced by
        // the two configured ones.
        waitFor(() -> users(store).equals("1 ann Ann A http://p/a.jpg|2 bob  |"));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("remote_config_url", server.url("missing.json")).commit();
        // The task is run directly against a URL that the server does not serve, so this fetch
        // fails.
        RemoteConfigTask task = new RemoteConfigTask(main, main, "advanced");
        task.execute();
        // The test waits for the task to finish so the assertion sees the rows after any write it
        // might have made.
        waitFor(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals("1 ann Ann A http://p/a.jpg|2 bob  |", users(store));
    }

    /**
     * Every users row is flattened as "id username full_name picture|", in query order, so the
     * whole table can be compared as one string.
     */
    private static String users(PostStore store) {
        StringBuilder rows = new StringBuilder();
        Cursor cursor = store.getReadableDatabase().rawQuery("SELECT id, username, full_name, picture FROM users", null);
        while (cursor.moveToNext()) {
            rows.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append(' ')
                    .append(cursor.getString(2)).append(' ').append(cursor.getString(3)).append('|');
        }
        cursor.close();
        return rows.toString();
    }
}
