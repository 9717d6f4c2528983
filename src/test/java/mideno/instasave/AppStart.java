/*
 * Launches the app's launcher activity under Robolectric and keeps building whichever activity the
 * previous one started, so the last screen in the chain is the one inspected. The config file and
 * its URL are in place before launch; after the chain ends the test polls the users table, then
 * prints and renders that last screen.
 */
package mideno.instasave;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import mideno.instasave.helperclasses.database.PostStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone's launcher would, with storage permission granted and the remote
 * config served by the local stand-in server, follows the screens it opens and waits for the
 * config's users, then prints the screen shown and writes it to target/screen.png.
 * Run with: mvn test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        // Two users in the advanced list, so the wait below ends at exactly two rows.
        serve("config.json", "{\"advanced\":[{\"id\":\"1\",\"username\":\"ann\",\"full_name\":\"Ann A\"},"
                + "{\"id\":\"2\",\"username\":\"bob\",\"full_name\":\"Bob B\"}]}");
        // commit writes synchronously, so the URL is stored before the first activity can read it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("remote_config_url", server.url("config.json")).commit();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // Each pass builds the started activity from its component class name; the loop ends when
        // no further start was recorded, leaving screen on the last one.
        while (intent != null) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Advances the main looper clock four seconds so messages posted with delays up to
            // that run before the next start is looked up.
            idleFor(4000);
            intent = nextActivity();
        }
        PostStore users = new PostStore(app);
        // The config arrives on the app's own threads, so the table is polled instead of idling
        // once.
        waitFor(() -> DatabaseUtils.queryNumEntries(users.getReadableDatabase(), "users") == 2);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Title: " + screen.getTitle());
        for (String text : visibleTexts(screen)) {
            System.out.println("Text: " + text);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
