/*
 * Drives the app end to end under Robolectric: browse() opens the web view from the main screen,
 * feeds resource loads to its WebViewClient so videos are detected, and opens the video list.
 * download() taps a detected row, requested() picks up the DownloadService start the app asked
 * for, and run() plays the host by handing that intent to one service controller. Progress is read
 * from the first DOWNLOADS row and from the status column of the downloads table. The controllers,
 * start counter and store are instance state shared by these helpers, while detected videos, lists
 * and downloads are read from static fields of the app's classes.
 */
package mideno.instasave;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import mideno.instasave.activities.MainActivity;
import mideno.instasave.activities.SettingActivity;
import mideno.instasave.activities.VideoListActivity;
import mideno.instasave.activities.VideoviewActivity;
import mideno.instasave.activities.WebviewActivity;
import mideno.instasave.adapters.DownloadAdapter.DownloadViewHolder;
import mideno.instasave.fragments.DetectedVideoFragment;
import mideno.instasave.fragments.DownloadsFragment;
import mideno.instasave.helperclasses.StorageHelper;
import mideno.instasave.helperclasses.database.DownloadStore;
import mideno.instasave.services.DownloadService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse the site, detected videos, video downloads, the player. */
public class VideoDownloadsTest extends AppTest {
    /**
     * Served as the video body. 20000 bytes shows as 0.02 MB (0.019 MiB rounded), and at 4000
     * bytes per second it takes about five seconds, long enough to pause mid-way. Only
     * downloadPauseResume fills it with random bytes; the other tests serve zeros.
     */
    private final byte[] video = new byte[20000];
    /**
     * Null until the first run(); later runs reuse the same service object with a new intent, so a
     * resume reaches the instance that handled the first start.
     */
    private ServiceController<DownloadService> service;
    /**
     * Start id counter, pre-incremented so each startCommand of a test gets 1, 2, ... and never 0.
     */
    private int starts;
    /**
     * Controller of the last list browse() built, kept so a test can pause and resume that screen.
     */
    private ActivityController<VideoListActivity> screen;

    /** From the main screen's browse view, the page loads the URLs, then the list opens. */
    private VideoListActivity browse(String... loaded) {
        // Tapping Browse only asks for WebviewActivity; nextActivity() gives that intent, and the
        // next line builds the activity from it, so the chain follows what the app started.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.TVBrowse).performClick();
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, nextActivity()).setup().get();
        WebView page = web.findViewById(R.id.webView);
        assertEquals(web.getString(R.string.site_url), shadowOf(page).getLastLoadedUrl());
        // Each URL goes to the page's WebViewClient as a resource load; the client decides which
        // count as videos, so callers pass non-videos and repeats too.
        for (String url : loaded) {
            shadowOf(page).getWebViewClient().onLoadResource(page, url);
        }
        web.findViewById(R.id.TVVideos).performClick();
        // The list is built from the intent the TVVideos tap started, after all detection above
        // has happened.
        screen = Robolectric.buildActivity(VideoListActivity.class, nextActivity()).setup();
        idle();
        return screen.get();
    }

    /** Taps the first TASKS row's download, then the DOWNLOADS tab. */
    private void download() {
        // Only the first detected row's button is tapped; tab child 1 is DOWNLOADS because
        // TabLayout's children here are the tabs in pager order.
        DetectedVideoFragment.recyclerView.getChildAt(0).findViewById(R.id.BTNDownloadVideo).performClick();
        VideoListActivity.tabLayout.getChildAt(1).performClick();
    }

    /** The start of DownloadService the app asked for. */
    private Intent requested() throws Exception {
        // A one-slot array lets the lambda set the result. Every started service is drained on
        // each poll and the last DownloadService start kept, so other services started on the way
        // do not end the wait.
        Intent[] start = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(DownloadService.class.getName())) {
                    start[0] = i;
                }
            }
            return start[0] != null;
        });
        assertEquals(StorageHelper.ACTION_DOWNLOAD, start[0].getAction());
        return start[0];
    }

    /** Plays the host: creates (once) and starts DownloadService. */
    private void run(Intent start) {
        // create() runs once per test; withIntent swaps the intent on the existing controller so
        // startCommand delivers the new one.
        service = service == null ? Robolectric.buildService(DownloadService.class, start).create() : service.withIntent(start);
        service.startCommand(0, ++starts);
    }

    private DownloadViewHolder row() {
        // The holder is the row view's tag; only row 0 is ever inspected.
        return (DownloadViewHolder) DownloadsFragment.recyclerView.getChildAt(0).getTag();
    }

    /**
     * Polls until the list has a row and row 0's status text matches, then checks the button label
     * once; pairs seen here are Connecting/Wait, Downloading/Pause, Paused/Resume, Failed/Retry
     * and Completed/Open.
     */
    private void waitForRow(String status, String button) throws Exception {
        waitFor(() -> DownloadsFragment.recyclerView.getChildCount() > 0
                && status.equals(row().statusText.getText().toString()));
        assertEquals(button, row().downloadButton.getText().toString());
    }

    /** A user's tap: a disabled button does not take it. */
    private static void tap(View button) {
        // performClick fires listeners even on a disabled view, so this check keeps the test from
        // doing what a user could not.
        assertTrue(button.isEnabled());
        button.performClick();
    }

    private DownloadStore store;

    @After
    public void closeStore() {
        if (store != null) {
            store.close();
        }
    }

    /**
     * moveToFirst is not checked, so a url with no stored row makes getInt throw. The tests expect
     * 3 after a pause and 4 after completion.
     */
    private int storedStatus(String url) {
        store = store != null ? store : new DownloadStore(app);
        Cursor c = store.getReadableDatabase().rawQuery("SELECT status FROM downloads WHERE url = ?", new String[]{url});
        c.moveToFirst();
        int status = c.getInt(0);
        c.close();
        return status;
    }

    @Test
    public void browsingCollectsTheVideosThePageLoads() {
        String clip = server.url("clip.mp4");
        // style.css is not a video and clip is loaded twice, yet one entry is expected.
        VideoListActivity list = browse(server.url("style.css"), clip, clip);
        assertEquals(Arrays.asList(clip), WebviewActivity.detectedVideos);
        assertTrue(visibleTexts(list).containsAll(Arrays.asList("TASKS", "DOWNLOADS", clip)));
        assertEquals(1, DetectedVideoFragment.recyclerView.getChildCount());
        // the other ways in
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (View view : new View[]{main.findViewById(R.id.TBBrowse_Insta), main.findViewById(R.id.TVBrowseInsta),
                main.findViewById(R.id.IVHeadBrowse_Insta), settings.findViewById(R.id.LLBrowseInsta)}) {
            view.performClick();
            assertEquals(WebviewActivity.class.getName(), nextActivity().getComponent().getClassName());
        }
    }

    /** Downloads a detected video, pausing and resuming on the way; returns the player its row opens. */
    private Intent downloadPauseResume() throws Exception {
        // Seed 7 gives the same non-zero bytes each run, so the byte comparison checks content and
        // not just length.
        new Random(7).nextBytes(video);
        serve("v/clip.mp4", video);
        String url = server.url("v/clip.mp4");
        browse(url);
        // Throttled so Downloading lasts long enough to see progress and tap Pause.
        server.setBytesPerSecond(4000);
        download();
        run(requested());
        waitForRow("Connecting", "Wait");
        waitForRow("Downloading", "Pause");
        // No stop is asked for while downloading; pausing must then request one.
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(row().progressBar.getProgress() > 0);
        assertTrue(row().sizeText.getText().toString().endsWith("/0.02 MB"));
        tap(row().downloadButton);
        waitForRow("Paused", "Resume");
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals(3, storedStatus(url));
        server.setBytesPerSecond(0);
        tap(row().downloadButton);
        // Resume goes through the app again: a new start is requested and handed to the same
        // service controller.
        run(requested());
        waitForRow("Completed", "Open");
        assertEquals(4, storedStatus(url));
        // Pausing and resuming keep a single entry in StorageHelper.downloads.
        assertEquals(1, StorageHelper.downloads.size());
        tap(row().downloadButton);
        Intent player = nextActivity();
        assertEquals(VideoviewActivity.class.getName(), player.getComponent().getClassName());
        return player;
    }

    @Test
    public void aDetectedVideoDownloadsPausesResumesAndPlays() throws Exception {
        String path = downloadPauseResume().getStringExtra("url");
        File file = new File(StorageHelper.getVideoFolder(app), "clip.mp4");
        assertEquals(file.getPath(), path);
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        // store was opened by storedStatus inside downloadPauseResume, so it is non-null here.
        assertEquals(path, store.getAllMedia().get(0).getPath());
        tap(row().playButton);
        assertEquals(path, nextActivity().getStringExtra("url"));
        // the same video again is not added (its thread gets half a second)
        download();
        Thread.sleep(500);
        idle();
        assertEquals(1, StorageHelper.downloads.size());
    }

    @Test
    public void aDownloadResumesIntoTheDocumentTree() throws Exception {
        useTree();
        String uri = downloadPauseResume().getStringExtra("url");
        assertArrayEquals(video, Files.readAllBytes(treeFile("InstaSave/videos/clip.mp4").toPath()));
        // The URI's document id carries the path with each slash encoded as %2F.
        assertTrue(uri, uri.startsWith("content://") && uri.endsWith("%2Fvideos%2Fclip.mp4"));
        // a video deleted from the tree opens nothing, from either button
        treeFile("InstaSave/videos/clip.mp4").delete();
        tap(row().downloadButton);
        tap(row().playButton);
        // nextActivity() gives null here, so neither tap started any activity.
        assertNull(nextActivity());
    }

    /** A row bound while pending, then bound again once its download ended off screen, opens. */
    @Test
    public void aDownloadEndedWhileTheScreenWasAwayOpens() throws Exception {
        serve("a.mp4", video);
        serve("b.mp4", video);
        browse(server.url("a.mp4"), server.url("b.mp4"));
        download();
        Intent start = requested();
        waitForRow("Connecting", "Wait");
        // Pausing before run() makes the download finish while the list is not resumed; its row
        // was first bound while pending.
        screen.pause();
        run(start);
        // Status 4 is completion, read straight from the shared downloads list.
        waitFor(() -> StorageHelper.downloads.get(0).getStatus() == 4);
        screen.resume();
        // Downloading the second detected video changes the list, so its rows are bound again
        // after the screen came back.
        DetectedVideoFragment.recyclerView.getChildAt(1).findViewById(R.id.BTNDownloadVideo).performClick();
        waitFor(() -> DownloadsFragment.recyclerView.getChildCount() == 2);
        waitForRow("Completed", "Open");
        tap(row().downloadButton);
        assertEquals(VideoviewActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void aNetworkFailurePausesTheDownload() throws Exception {
        serve("clip.mp4", video);
        browse(server.url("clip.mp4"));
        download();
        Intent start = requested();
        // Removing the served file after the request but before run() makes the fetch fail, which
        // must pause the download rather than fail it.
        new File(site, "clip.mp4").delete();
        run(start);
        waitForRow("Paused", "Resume");
        serve("clip.mp4", video);
        tap(row().downloadButton);
        run(requested());
        waitForRow("Completed", "Open");
    }

    // a read had no timeout and waited for ever
    @Test
    public void aStalledServerPausesTheDownload() throws Exception {
        browse(stall("clip.mp4", video, 5000));
        download();
        run(requested());
        waitForRow("Paused", "Resume");
    }

    @Test
    public void aMissingFolderFailsTheDownloadUntilRetried() throws Exception {
        useTree();
        serve("clip.mp4", video);
        browse(server.url("clip.mp4"));
        // Deleting treeFile("") before the download leaves nowhere to write: this ends Failed with
        // Retry, unlike the network cases, which end Paused.
        treeFile("").delete();
        download();
        run(requested());
        waitForRow("Failed", "Retry");
        // Recreating it lets Retry complete and write all 20000 bytes.
        treeFile("").mkdirs();
        tap(row().downloadButton);
        run(requested());
        waitForRow("Completed", "Open");
        assertEquals(video.length, treeFile("InstaSave/videos/clip.mp4").length());
    }

    @Test
    public void thePlayerPlaysTheUrlAndClosesAtTheEnd() {
        Intent intent = new Intent(app, VideoviewActivity.class).putExtra("url", "file:///sdcard/clip.mp4");
        VideoviewActivity player = Robolectric.buildActivity(VideoviewActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals("file:///sdcard/clip.mp4", video.getVideoURIString());
        // START means the player called start() on the view.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        View spinner = player.findViewById(R.id.pbLoading);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Listeners are called by hand: preparing hides the spinner, an error only shows a toast
        // and keeps the activity, and completion finishes it.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, spinner.getVisibility());
        video.getOnErrorListener().onError(null, 1, 0);
        assertEquals("Error in connection", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
