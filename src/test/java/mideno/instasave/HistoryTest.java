/*
 * Drives MainActivity and SettingActivity over history seeded straight into DownloadStore,
 * checking after each action that the in-memory posts, the stored history and the screen agree.
 * assertHistory is the shared check: it compares both lists, counts the laid-out rows and expects
 * the empty or non-empty state of the placeholder, title and first menu item. The service case
 * hands each recorded start intent to one FetchingService controller by hand, with rising start
 * ids.
 */
package mideno.instasave;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Switch;
import android.widget.Toolbar;

import mideno.instasave.activities.MainActivity;
import mideno.instasave.activities.SettingActivity;
import mideno.instasave.helperclasses.StorageHelper;
import mideno.instasave.helperclasses.database.DownloadStore;
import mideno.instasave.models.DownloadItem2;
import mideno.instasave.services.FetchingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's history, the service switch, swipe and clear. */
public class HistoryTest extends AppTest {
    /**
     * Action expected on the intent that starts the foreground service; a plain start carries
     * none.
     */
    private static final String START = "mideno.instasaver.foregroundservice.action.startforeground";
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Stored history, oldest first, as earlier fetches left it. */
    private void store(String... images) {
        // Each image becomes a photo item with caption "<image> caption", added in argument order,
        // so the screen lists them reversed.
        for (String image : images) {
            DownloadItem2 item = new DownloadItem2();
            item.setUsername("user");
            item.setImageUrl(image);
            item.setVideoUrl("Not Video");
            item.setCaption(image + " caption");
            new DownloadStore(app).addItem(item);
        }
    }

    private void openMain() {
        // The controller is kept so the service case can pause and resume this activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private MenuItem menuItem() {
        // Its title tells the empty state (Share) from a non-empty one (Clear history).
        return ((Toolbar) main.findViewById(R.id.Toolbar)).getMenu().getItem(0);
    }

    private List<String> images(List<DownloadItem2> items) {
        List<String> images = new ArrayList<>();
        for (DownloadItem2 item : items) images.add(item.getImageUrl());
        return images;
    }

    private void assertHistory(String... images) {
        assertEquals(Arrays.asList(images), images(StorageHelper.posts));
        assertEquals(Arrays.asList(images), images(new DownloadStore(app).getHistory()));
        // Counts laid-out rows, which equals the item count for these short lists.
        assertEquals(images.length, ((ViewGroup) main.findViewById(R.id.RVPostList)).getChildCount());
        boolean empty = images.length == 0;
        // A non-empty history hides the placeholder as INVISIBLE, not GONE.
        assertEquals(empty ? View.VISIBLE : View.INVISIBLE, main.findViewById(R.id.LLPostNotExist).getVisibility());
        assertEquals(empty ? "InstaSave" : "", main.getActionBar().getTitle().toString());
        assertEquals(empty ? "Share" : "Clear history", menuItem().getTitle().toString());
    }

    @Test
    public void mainScreenShowsTheStoredHistoryNewestFirst() {
        store("one", "two");
        openMain();
        assertHistory("two", "one");
        // Rows show the user with an @ prefix and each caption.
        assertTrue(visibleTexts(main).containsAll(Arrays.asList("@user", "two caption", "one caption")));
    }

    private void swipeFirstRow() {
        View list = main.findViewById(R.id.RVPostList);
        View row = ((ViewGroup) list).getChildAt(0);
        // Both touches hit the row's vertical middle: down at 80% of its width, up 50 ms later at
        // 20%, a leftward sweep of 60% with no move events between.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getWidth() * 0.8f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, row.getWidth() * 0.2f, y, 0));
        idle();
    }

    @Test
    public void swipedRowLeavesListStoreAndScreen() {
        store("one", "two");
        openMain();
        // The first row is the newest, so "two" goes first and "one" after it.
        swipeFirstRow();
        assertHistory("one");
        swipeFirstRow();
        assertHistory();
    }

    private void answer(int button) {
        // Clicks a button of the newest alert dialog, then idles so its work reaches the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void clearHistoryFromSettingsAndMainMenuAfterConfirmation() {
        store("one");
        openMain();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.LLClearHistory).performClick();
        // Clearing from settings must also empty the main screen opened earlier, which
        // assertHistory checks.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertHistory("one");
        settings.findViewById(R.id.LLClearHistory).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertHistory();
        store("two");
        openMain();
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertHistory("two");
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertHistory();
    }

    @Test
    public void serviceSwitchesStartAndStopTheForegroundServiceAndUpgradeRestartsIt() {
        openMain();
        ServiceController<FetchingService> service = Robolectric.buildService(FetchingService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Opening the main screen queued exactly one service start.
        assertNull(shadowOf(app).getNextStartedService());
        Switch mainSwitch = main.findViewById(R.id.SWService);
        mainSwitch.performClick();
        // The switch's start goes to the same service with start id 2; the service then reports
        // enabled, shows the toast and posts notification 1001.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(StorageHelper.isServiceEnabled(app));
        assertEquals("InstaSave service started", ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1001));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch settingSwitch = settings.findViewById(R.id.SWService);
        // The settings switch reads the stored state, and tapping the LLService row turns it off.
        assertTrue(settingSwitch.isChecked());
        settings.findViewById(R.id.LLService).performClick();
        assertFalse(settingSwitch.isChecked());
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertFalse(StorageHelper.isServiceEnabled(app));
        assertNull(shadowOf(notifications).getNotification(1001));
        // it goes on watching the clipboard: started again with no action
        assertNull(shadowOf(app).getNextStartedService().getAction());
        // Pausing and resuming makes the main switch show the stored off state.
        controller.pause().resume();
        assertFalse(mainSwitch.isChecked());
        settingSwitch.performClick();
        assertEquals(START, shadowOf(app).getNextStartedService().getAction());

        // an upgrade with the service on starts it again
        StorageHelper.setServiceRunning(app, true);
        // vCode 0 with the service on makes the next main screen send a plain start and then a
        // START one, and store vCode 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("vCode", 0).commit();
        openMain();
        assertNull(shadowOf(app).getNextStartedService().getAction());
        assertEquals(START, shadowOf(app).getNextStartedService().getAction());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("vCode", 0));
    }
}
