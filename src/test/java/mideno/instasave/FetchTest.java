/*
 * Runs the clipboard flow end to end against the local web server: post writes a post page whose
 * embedded JSON lists the media, copy puts its link on the clipboard, and settle waits for the
 * app's fetch and download threads before the checks read the in-memory posts, the DownloadStore,
 * the files and the notifications. openMain comes first in each case, since it also creates
 * FetchingService from the start MainActivity records, and download cases turn the service on
 * before it.
 */
package mideno.instasave;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toolbar;

import mideno.instasave.activities.MainActivity;
import mideno.instasave.activities.MyDownloadsActivity;
import mideno.instasave.helperclasses.StorageHelper;
import mideno.instasave.helperclasses.database.DownloadStore;
import mideno.instasave.models.DownloadItem2;
import mideno.instasave.models.DownloadedMedia;
import mideno.instasave.services.FetchingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Copy a post link and the auto-download of its media. */
public class FetchTest extends AppTest {
    private MainActivity main;

    private void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records the service start without running it, so the service is created here
        // from that recorded intent with start id 1.
        Robolectric.buildService(FetchingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private String json(String media) {
        // Left without its closing brace so callers can append fields; display_url and video_url
        // both point at m/<media>, and is_video is true only for names ending .mp4, e.g.
        // json("b.mp4").
        return "{\"display_url\":\"" + server.url("m/" + media) + "\",\"is_video\":" + media.endsWith(".mp4")
                + ",\"video_url\":\"" + server.url("m/" + media) + "\"";
    }

    /** Serves post `code` (its caption optional; several media make children) and gives its link. */
    private String post(String code, String caption, String... media) throws Exception {
        String children = "";
        for (String m : media) {
            // Each media file holds its own name, e.g. d.mp4 holds the 5 bytes "d.mp4", which
            // later checks compare; a file already served is kept.
            if (!new File(site, "m/" + m).exists()) serve("m/" + m, m);
            // "}}" closes the child's json object and then its node wrapper.
            children += (children.isEmpty() ? "" : ",") + "{\"node\":" + json(m) + "}}";
        }
        // The owner becomes user_<code>; the caption edge is added only for a non-null caption,
        // and sidecar children only for two or more media, so one media makes a plain post.
        String shortcode = json(media[0]) + ",\"owner\":{\"username\":\"user_" + code + "\",\"profile_pic_url\":\"p\"}"
                + (caption == null ? "" : ",\"edge_media_to_caption\":{\"edges\":[{\"node\":{\"text\":\"" + caption + "\"}}]}")
                + (media.length < 2 ? "" : ",\"edge_sidecar_to_children\":{\"edges\":[" + children + "]}") + "}";
        serve("p/" + code + "/index.html", "<html><head><script type=\"text/javascript\">window._sharedData = "
                + "{\"entry_data\":{\"PostPage\":[{\"graphql\":{\"shortcode_media\":" + shortcode + "}}]}};</script></head></html>");
        // The link addresses the local page and carries the Instagram post address in its u
        // parameter.
        return server.url("p/" + code + "/?u=https://www.instagram.com/p/" + code + "/");
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        // Lets clipboard callbacks queued on the main looper run.
        idle();
    }

    private static boolean working() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Fetch and download threads are recognised by class name, so this is false only once
            // no live thread's class name contains that text.
            if (t.getClass().getName().contains("ClipBoardChangeRecever$")) return true;
        }
        return false;
    }

    /** Waits for the fetch and download threads, then delivers their broadcasts. */
    private static void settle() throws Exception {
        waitFor(() -> !working());
        // One more idle runs whatever the threads posted to the main looper last.
        idle();
    }

    private List<String> history(List<DownloadItem2> items) {
        List<String> urls = new ArrayList<>();
        for (DownloadItem2 item : items) urls.add(item.getImageUrl() + " " + item.getCaption());
        return urls;
    }

    private List<String> media() {
        List<String> paths = new ArrayList<>();
        for (DownloadedMedia m : new DownloadStore(app).getAllMedia()) paths.add(m.getPath());
        // Sorted, so checks don't depend on which download finished first.
        Collections.sort(paths);
        return paths;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void copiedLinkListsEachChildNewestFirstAndRefreshesTheMainScreen() throws Exception {
        openMain();
        // Before any fetch the empty-state view shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.LLPostNotExist).getVisibility());
        copy(post("A1", "Hello", "a.jpg", "b.mp4"));
        settle();
        // Two children give two items, last child first: b.mp4 then a.jpg; a video's image URL is
        // its display_url, here the same media address.
        assertEquals(Arrays.asList(server.url("m/b.mp4") + " Hello", server.url("m/a.jpg") + " Hello"), history(StorageHelper.posts));
        assertEquals(history(StorageHelper.posts), history(new DownloadStore(app).getHistory()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.RLPostExist).getVisibility());
        // With items the title is empty and the first menu item reads Clear history, unlike the
        // empty screen in HistoryTest.
        assertEquals("", main.getActionBar().getTitle().toString());
        assertEquals("Clear history", ((Toolbar) main.findViewById(R.id.Toolbar)).getMenu().getItem(0).getTitle());
        assertTrue(visibleTexts(main).containsAll(Arrays.asList("@user_A1", "Hello")));
    }

    @Test
    public void onlyANewPostLinkWithDataAddsAnItemAndServiceOffDownloadsNothing() throws Exception {
        openMain();
        String link = post("B1", null, "v.mp4");
        copy(link);
        settle();
        DownloadItem2 item = StorageHelper.posts.get(0);
        // A post without caption stores an empty string, and the post URL is the copied link
        // itself.
        assertEquals(Arrays.asList(server.url("m/v.mp4"), "", link), Arrays.asList(item.getVideoUrl(), item.getCaption(), item.getPostUrl()));
        // Repeating the link, copying plain text, and a page without the shared data must all
        // leave the single item.
        copy(link);
        copy("hello");
        copy(link);
        serve("p/C1/index.html", "<html><body>no data</body></html>");
        copy(server.url("p/C1/?u=https://www.instagram.com/p/C1/"));
        settle();
        assertEquals(1, StorageHelper.posts.size());
        assertEquals(1, new DownloadStore(app).getHistory().size());
        // The service was never turned on, so nothing is downloaded or notified.
        assertTrue(media().isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void serviceOnDownloadsEachMediaIntoItsFolderOnce() throws Exception {
        StorageHelper.setServiceRunning(app, true);
        openMain();
        copy(post("D1", "x", "c.jpg", "d.mp4"));
        settle();
        File photo = new File(StorageHelper.getPhotoFolder(app), "c.jpg");
        File video = new File(StorageHelper.getVideoFolder(app), "d.mp4");
        assertEquals("d.mp4", new String(Files.readAllBytes(video.toPath())));
        // The sorted photo path comes before the video path here, and both are recorded once.
        assertEquals(Arrays.asList(photo.getPath(), video.getPath()), media());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(media()));
        Notification done = notifications().get(0);
        assertEquals("Download Completed", done.extras.getString(Notification.EXTRA_TITLE));
        // The completion notification's tap opens MyDownloadsActivity.
        assertEquals(MyDownloadsActivity.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
        copy(post("D2", "x", "c.jpg"));
        settle();
        // D2 adds one item, 2 + 1 = 3, but c.jpg is already in the photo folder, so the media
        // count stays 2.
        assertEquals(3, StorageHelper.posts.size());
        assertEquals(2, media().size());
    }

    // GAPS 5: the tree branch looked a file up by the whole URL, so the same media came again as "e (1).jpg"
    @Test
    public void treeDownloadOfMediaAlreadyThereIsSkipped() throws Exception {
        useTree();
        StorageHelper.setServiceRunning(app, true);
        openMain();
        String a = post("E1", "x", "e.jpg", "e.mp4");
        copy(a);
        settle();
        copy(post("E2", "x", "f.jpg"));
        settle();
        // E1 comes again after E2 while its media are already in the tree.
        copy(a);
        settle();
        File photos = treeFile("InstaSave/photos");
        String[] names = photos.list();
        Arrays.sort(names);
        assertEquals(Arrays.asList("e.jpg", "f.jpg"), Arrays.asList(names));
        assertEquals(Arrays.asList("e.mp4"), Arrays.asList(treeFile("InstaSave/videos").list()));
        assertEquals("e.jpg", new String(Files.readAllBytes(new File(photos, "e.jpg").toPath())));
        // Three records: e.jpg, e.mp4 and f.jpg, each once.
        assertEquals(3, media().size());
        assertTrue(new DownloadStore(app).getAllMedia().get(0).isDocumentUri());
    }

    // a read had no timeout and waited for ever; a failed download left its part, which the next one took as done
    @Test
    public void aStalledDownloadEndsAndLeavesNoPartToSkipTheNextOne() throws Exception {
        StorageHelper.setServiceRunning(app, true);
        openMain();
        String link = post("S1", "x", "s.mp4");
        File page = new File(site, "p/S1/index.html");
        // Both media URLs in the S1 page are pointed at the stalling server, which promises 20000
        // bytes and sends 5000.
        serve("p/S1/index.html", new String(Files.readAllBytes(page.toPath())).replace(server.url("m/s.mp4"), stall("s.mp4", new byte[20000], 5000)));
        copy(link);
        // settle fails after 20 seconds, so the stalled read has to end before that.
        settle();
        copy(post("S2", "x", "s.mp4"));
        settle();
        // S2 serves the real s.mp4, whose content is its 5-byte name, so the file must be exactly
        // 5 bytes, not the stalled download's 5000.
        assertEquals("s.mp4".length(), new File(StorageHelper.getVideoFolder(app), "s.mp4").length());
    }

    // GAPS 5: ttotal * 100 overflowed int past about 21 MB and showed a negative progress
    @Test
    public void largeDownloadShowsItsProgress() throws Exception {
        StorageHelper.setServiceRunning(app, true);
        openMain();
        FileOutputStream out = new FileOutputStream(serve("m/big.mp4", new byte[0]));
        // Forty 1 MiB writes make a 41943040-byte file.
        for (int i = 0; i < 40; i++) out.write(new byte[1 << 20]);
        out.close();
        // At 30000000 bytes a second the transfer takes about 1.4 s, long enough for several
        // progress notifications.
        server.setBytesPerSecond(30000000);
        copy(post("G1", "x", "big.mp4"));
        List<String> seen = new ArrayList<>();
        waitFor(() -> {
            for (Notification n : notifications()) {
                CharSequence size = n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
                // Only progress bars out of 100 with some bytes received are kept, each sample as
                // "<sub text> <progress>".
                if (n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 100 && !size.toString().startsWith("0.00/")) {
                    seen.add(size + " " + n.extras.getInt(Notification.EXTRA_PROGRESS));
                }
            }
            return !working();
        });
        boolean past21 = false;
        for (String s : seen) {
            // The part before "/" is the amount done and the third space-separated token the
            // progress; a sample starting 20.61/ with progress 51 passes, as 20.61 × 100 / 40 =
            // 51.5 is within 1.
            float done = Float.parseFloat(s.split("/")[0]);
            // At least one sample past 20.5 of the 40 total must be seen.
            past21 |= done > 20.5f;
            assertEquals(s, done * 100 / 40, Integer.parseInt(s.split(" ")[2]), 1);
        }
        assertTrue(seen.toString(), past21);
    }
}
