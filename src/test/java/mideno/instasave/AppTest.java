/*
 * Base for the Robolectric tests: before each one it grants storage permission, registers the
 * external storage documents provider, resets static state the app keeps, and starts a
 * LocalWebServer over a fresh site folder; after each it stops that server and any stalling one.
 * Subclasses put pages and media under site with serve, take addresses from server.url, and pump
 * the main looper with idle, idleFor or waitFor while the app's own threads run.
 */
package mideno.instasave;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;
import com.sun.net.httpserver.HttpServer;

import mideno.instasave.activities.MainActivity;
import mideno.instasave.activities.WebviewActivity;
import mideno.instasave.fragments.SavedPicturesFragment;
import mideno.instasave.helperclasses.StorageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.LocalWebServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device for the tests: storage permission, the documents provider, a fresh app state,
 * and the local web server standing in for the remote sites.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Tree URI of the primary volume's DCIM folder; treeFile maps paths inside it to the directory
     * registerDocumentsProvider creates.
     */
    public static final String TREE = "content://com.android.externalstorage.documents/tree/primary%3ADCIM";
    protected Application app;
    protected File site;
    protected LocalWebServer server;
    /**
     * Created only by stall, so both stay null otherwise, which stopServer checks.
     */
    private HttpServer stalled;
    private ExecutorService stalledThreads;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        registerDocumentsProvider();
        // statics live on between tests in one sandbox
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Otherwise items and an old activity from an earlier test would reach this test's
        // assertions.
        StorageHelper.posts.clear();
        StorageHelper.downloads.clear();
        WebviewActivity.detectedVideos.clear();
        SavedPicturesFragment.savedItems.clear();
        MainActivity.instance = null;
        site = new File(app.getCacheDir(), "site");
        site.mkdirs();
        server = new LocalWebServer(site);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
        if (stalled != null) {
            // stop(0) closes at once; shutdownNow interrupts a handler sleeping in stall, whose
            // catch then closes the exchange.
            stalled.stop(0);
            stalledThreads.shutdownNow();
        }
    }

    /** The address of `name` on a server that sends the length of `body`, its first `sent` bytes, then nothing more. */
    protected String stall(String name, byte[] body, int sent) throws IOException {
        // Port 0 lets the system pick a free port, read back for the URL.
        stalled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stalledThreads = Executors.newCachedThreadPool();
        stalled.setExecutor(stalledThreads);
        stalled.createContext("/", exchange -> {
            // The header promises the full length, e.g. 20000 bytes, while only the first sent
            // bytes, e.g. 5000, are written and flushed, so a client reads those and then waits
            // for the rest.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body, 0, sent);
            exchange.getResponseBody().flush();
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                exchange.close();
            }
        });
        stalled.start();
        // The context is bound to "/", which matches every path, so name only shapes the URL the
        // app sees.
        return "http://127.0.0.1:" + stalled.getAddress().getPort() + "/" + name;
    }

    /** The device's external storage documents provider, as installed on a phone. */
    public static void registerDocumentsProvider() {
        ProviderInfo info = new ProviderInfo();
        // Registered under the provider's own authority with MANAGE_DOCUMENTS for read and write,
        // so URIs such as TREE resolve to this instance.
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        // The DCIM directory must exist for the tree root to be a folder files can be created in.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
    }

    /** Downloads go to the DCIM document tree from now on, as SettingActivity stores a picked tree. */
    protected void useTree() {
        StorageHelper.setDownloadPath(app, TREE);
        StorageHelper.setUsingDocumentTree(app, true);
    }

    protected File treeFile(String path) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/" + path);
    }

    protected File serve(String path, byte[] content) throws IOException {
        File file = new File(site, path);
        // Parent folders are made so nested paths like p/A1/index.html work; an existing file is
        // overwritten.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    protected File serve(String path, String content) throws IOException {
        return serve(path, content.getBytes("UTF-8"));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds: the app's threads and tasks are real. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Twenty-second deadline; the condition is tried first, so one that already holds returns
        // without idling, otherwise each pass sleeps 20 ms and idles so what the app's threads
        // posted to the main looper is handled.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    protected Intent nextActivity() {
        // Takes the next recorded activity start off the queue, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The texts a user sees on the activity's screen. */
    public static ArrayList<String> visibleTexts(Activity activity) {
        ArrayList<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, ArrayList<String> texts) {
        // isShown is false when this view or an ancestor is hidden or the view is detached, so a
        // hidden container drops its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are skipped; texts come in depth-first child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
