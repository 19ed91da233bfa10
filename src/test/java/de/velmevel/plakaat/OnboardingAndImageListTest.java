/*
 * Walks through first start and the main screen as a user would. Each launch intent is opened as
 * the screen it has to name, photos are sent for recognition with a timestamp, and the main list
 * is read as title / subtitle text per row. Gestures are replayed as raw MotionEvents: a long
 * downward drag for pull-to-refresh and a leftward drag for a row's swipe menu. Menu items are
 * clicked through the activity shadow. Results are checked through the next started activity, the
 * list rows, the notifications icon's resource id, and whether the server still serves an image,
 * which is asked directly by URL.
 */
package de.velmevel.plakaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.activity.AboutActivity_;
import de.velmevel.plakaat.activity.CameraActivity_;
import de.velmevel.plakaat.activity.ImageStageActivty_;
import de.velmevel.plakaat.activity.MainActivity_;
import de.velmevel.plakaat.activity.NotificationListActivity_;
import de.velmevel.plakaat.activity.OnBoardingActivity_;
import de.velmevel.plakaat.activity.content.ContentEventActivity_;
import de.velmevel.plakaat.activity.content.ContentWebActivity_;
import de.velmevel.plakaat.dao.ImageDao;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.Notification;
import de.velmevel.plakaat.net.ImageRequestParams;
import de.velmevel.plakaat.net.NotificationRequestParams;
import de.velmevel.plakaat.service2.ContentRequestService;
import de.velmevel.plakaat.service2.UserService;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Onboarding and the main screen's list of scanned images, from the launcher against the stand-in.
 */
public class OnboardingAndImageListTest extends AppTest {
    /**
     * Row text of an image the server did not match to any content: title and subtitle joined by "
     * / ".
     */
    static final String UPLOADED = "Uploaded / Looking for the event...";

    @Test
    public void freshInstallShowsOnboardingPagesAndCameraThenMainOnceImagesAreStored() throws Exception {
        // A fresh install launches into onboarding; open also asserts that the launch intent names
        // that screen.
        ActivityController<OnBoardingActivity_> onboarding = open(launch(), OnBoardingActivity_.class);
        ViewPager pager = (ViewPager) onboarding.get().findViewById(R.id.pager);
        ViewGroup indicator = (ViewGroup) onboarding.get().findViewById(R.id.viewPagerIndicatorView);
        assertEquals(3, pager.getChildCount());
        assertEquals(Arrays.asList("Scan a poster", "Get the event", "Remember it"), texts(pager, R.id.headlineTv));
        assertEquals(R.drawable.onboarding_bg_2, shadowOf(((ImageView) pager.getChildAt(1).findViewById(R.id.imageIv)).getDrawable()).getCreatedFromResId());
        pager.setCurrentItem(1);
        // With page 1 current, the indicator's middle tile is white and the other two are black.
        assertEquals(Arrays.asList(R.drawable.arrow_black, R.drawable.arrow_white, R.drawable.arrow_black), tiles(indicator));

        onboarding.get().findViewById(R.id.camBtn).performClick();
        CameraActivity_ camera = open(nextStarted(), CameraActivity_.class).get();
        // Opening the camera first asks for the camera permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);

        scan(server.referenceJpeg(1));
        // A second onResume is what lets onboarding see the stored image and hand over to the main
        // screen.
        onboarding.pause().resume();
        assertEquals(MainActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(onboarding.get().isFinishing());
    }

    @Test
    public void mainListShowsScansNewestFirstAndOpensSyncsDeletesAndItsMenus() throws Exception {
        launch();
        scan(server.referenceJpeg(1));
        scan(unknownJpeg());
        // With images stored, launch now leads to the main screen.
        MainActivity_ main = open(launch(), MainActivity_.class).get();
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The unknown scan is the newer one, so it is row 0, above Concert / Harbour Lights.
        waitFor(() -> rows(list).equals(Arrays.asList(UPLOADED, "Concert / Harbour Lights")));
        // thumbnail advances the clock on each call, so this wait keeps moving until both images
        // have loaded.
        waitFor(() -> thumbnail(list, 0) != null && thumbnail(list, 1) != null);
        // The scans left unread notifications, so the icon shows new.
        assertEquals(R.drawable.new_notification_icon, icon(main));

        scan(server.referenceJpeg(3));
        // While the screen is open, the third scan appears as row 2.
        waitFor(() -> rows(list).size() == 3 && rows(list).get(2).equals("City guide / Northport by Bike"));
        pullToRefresh(list);
        // The pull also refreshes notifications, one for each of the three scans.
        waitFor(() -> ContentRequestService.getInstance(main).getNotifications().size() == 3);

        // An unrecognized image opens the image stage, event content opens the event page, and
        // website content opens the web page.
        assertEquals(ImageStageActivty_.class.getName(), tap(list, 0));
        assertEquals(ContentEventActivity_.class.getName(), tap(list, 1));
        assertEquals(ContentWebActivity_.class.getName(), tap(list, 2));
        main.findViewById(R.id.fab).performClick();
        assertEquals(CameraActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(NotificationListActivity_.class.getName(), menu(main, R.id.action_notifications));
        assertEquals(AboutActivity_.class.getName(), menu(main, R.id.action_about));

        // Deleting row 1 removes the Harbour Lights image.
        swipeDelete(list, 1);
        waitFor(() -> rows(list).equals(Arrays.asList(UPLOADED, "City guide / Northport by Bike")));
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitFor(() -> !((SwipeRefreshLayout) list.getParent()).isRefreshing());
        // The refresh does not bring the deleted image back into the database.
        assertEquals(0, DaoManager.getInstance().getImageDao().queryBuilder().where(ImageDao.Properties.contentId.eq(1L)).count());
        assertEquals(Arrays.asList(UPLOADED, "City guide / Northport by Bike"), rows(list));

        // The debug dump writes the database to the log.
        shadowOf(main).clickMenuItem(R.id.action_dumpDb);
        assertTrue(logged("####START dump DB"));
        shadowOf(main).clickMenuItem(R.id.action_registerLogin);
        // Register/login reports its outcome in a snackbar.
        waitFor(() -> {
            TextView snackbar = (TextView) main.findViewById(R.id.snackbar_text);
            return snackbar != null && snackbar.getText().toString().startsWith("registerViaDeviceId user: ");
        });
        // Deleting the database empties the list and sends the user back to onboarding.
        shadowOf(main).clickMenuItem(R.id.action_deleteDb);
        assertEquals(0, list.getCount());
        assertEquals(OnBoardingActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void refreshErrorFromServerShowsItsMessageAndStopsTheSpinner() throws Exception {
        MainActivity_ main = mainWithOneUnknownScan().get();
        ListView list = (ListView) main.findViewById(R.id.listView);
        UserService user = UserService.getInstance(main);
        // the session ends at the server, as a logout from elsewhere ends it
        new URL(server.baseUrl() + "/plakaat/1_1/user/logout?deviceId=other&appv=1&userid=" + user.getUserId() + "&token=" + user.getToken()).openStream().close();

        pullToRefresh(list);
        // The refresh fails, and the server's message is shown in an alert.
        assertEquals("wrong token for User " + user.getUserId(), waitForAlert().getMessage());
        // The spinner stops even when the refresh fails.
        assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
        // The list keeps what it had before.
        assertEquals(Arrays.asList(UPLOADED), rows(list));
    }

    @Test
    public void deletingTheOnlyImageWithoutContentRemovesItAtServerAndLeadsToOnboarding() throws Exception {
        MainActivity_ main = mainWithOneUnknownScan().get();
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The uuid of the only image, used to ask the server about it directly.
        String uuid = ((Image) list.getItemAtPosition(0)).getImageUuid();
        assertTrue(serverHas(uuid));

        swipeDelete(list, 0);
        // With no image left, the main screen hands over to onboarding at once, before the server
        // deletion has been confirmed.
        assertEquals(OnBoardingActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(DaoManager.getInstance().getImageDao().loadAll().isEmpty());
        waitFor(() -> !serverHas(uuid));
        // The server's later answer starts no further screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void answerToDeletingTheOnlyImageThatComesAfterTheScreenIsGoneIsTakenQuietly() throws Exception {
        ActivityController<MainActivity_> main = mainWithOneUnknownScan();
        swipeDelete((ListView) main.get().findViewById(R.id.listView), 0);
        // The screen is destroyed while the delete is still under way.
        main.pause().stop().destroy();
        // Shutting down the background executor lets queued work finish; once it has terminated,
        // the delete's answer exists.
        background.shutdown();
        assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
        // The answer then runs on the main looper against a destroyed screen; the test expects no
        // exception and the image still deleted.
        ShadowLooper.idleMainLooper();
        assertTrue(DaoManager.getInstance().getImageDao().loadAll().isEmpty());
    }

    @Test
    public void notificationIconTurnsNewWhenAPushedRefreshBringsANotification() throws Exception {
        MainActivity_ main = mainWithOneUnknownScan().get();
        assertEquals(R.drawable.new_notification_icon, icon(main)); // the scan's notification
        Notification read = ContentRequestService.getInstance(main).getNotifications().get(0);
        // read at the server before the pushed refresh asks for it
        assertNull(await((Answer<Boolean> a) -> ContentRequestService.getInstance(main).updateNotificationState(
                NotificationRequestParams.UpdateNotificationStateParams.create(read.getTrackableToken(), "CLICKED"), a)).error);
        // A pushed refresh makes the app fetch notifications; since the only one has been read,
        // the icon turns empty.
        push("refresh", null);
        waitFor(() -> icon(main) == R.drawable.notification_icon_empty);

        scan(server.referenceJpeg(2));
        // A new scan alone does not change the icon; only the next pushed refresh does.
        assertEquals(R.drawable.notification_icon_empty, icon(main));
        push("refresh", null);
        waitFor(() -> icon(main) == R.drawable.new_notification_icon);
    }

    // ---- as the user does it -------------------------------------------------------------------------------

    private static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> screen) {
        // Fails when the intent would open a different screen, so a test notices when the flow
        // takes another branch.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the screen to resumed; the controller is returned for later lifecycle steps.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** A photo sent for recognition with its time, as the camera screen sends it: the list shows the newest first. */
    private static void scan(byte[] jpeg) throws Exception {
        // The timestamp is the current wall clock, so scans made later in a test count as newer.
        recognize(ImageRequestParams.RecognizeImageViaImageParams.create(jpeg).addTimestamp(System.currentTimeMillis()));
    }

    /** A user whose one scan was no poster, on the main screen. */
    private ActivityController<MainActivity_> mainWithOneUnknownScan() throws Exception {
        launch();
        scan(unknownJpeg());
        ActivityController<MainActivity_> main = open(launch(), MainActivity_.class);
        // Waits for exactly one row with the uploaded text before handing the screen over.
        waitFor(() -> rows((ListView) main.get().findViewById(R.id.listView)).equals(Arrays.asList(UPLOADED)));
        return main;
    }

    /** The pull itself is the library's; its refresh listener is what the pull ends in. */
    private static void pullToRefresh(ListView list) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        long now = SystemClock.uptimeMillis();
        // The drag runs from y 10 to y 1000 in steps of 50, far enough for the layout to report
        // that it is refreshing, as asserted below.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 1000; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(layout.isRefreshing());
        // The listener is read by reflection from the private mListener field, so that name must
        // match the support library in use; calling it starts the app's refresh.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Done once the app clears the refreshing flag.
        waitFor(() -> !layout.isRefreshing());
    }

    /** A left swipe on the row shows its menu; its first button is delete. */
    private static void swipeDelete(ListView list, int position) {
        View row = list.getChildAt(position);
        // Touches at the row's vertical middle; e.g. a row at top 120 with height 80 gives y 160.
        int y = row.getTop() + row.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        // A drag from x 300 to x 100, a leftward swipe of 200 pixels, opens the row's menu.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, y, 0));
        // After the swipe, the row's second child holds the menu buttons, and the first button
        // must read Delete.
        TextView delete = (TextView) ((ViewGroup) ((ViewGroup) list.getChildAt(position)).getChildAt(1)).getChildAt(0);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
    }

    /** Whether the stand-in still serves the image to this user. */
    private boolean serverHas(String imageUuid) throws Exception {
        UserService user = UserService.getInstance(app);
        try {
            // HttpURLConnection raises FileNotFoundException for a not-found answer, which counts
            // as gone; any other error propagates.
            new URL(server.baseUrl() + "/plakaat/1_1/image/get/" + imageUuid + ".jpg?deviceId=test&appv=1&userid=" + user.getUserId() + "&token=" + user.getToken()).openStream().close();
            return true;
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    private static String tap(ListView list, int position) throws Exception {
        // Clicks through the list so its item listener runs, then returns the class that the tap
        // started.
        list.performItemClick(list.getChildAt(position), position, 0);
        return nextStarted().getComponent().getClassName();
    }

    private static String menu(Activity activity, int item) throws Exception {
        shadowOf(activity).clickMenuItem(item);
        return nextStarted().getComponent().getClassName();
    }

    // ---- what the screens show -----------------------------------------------------------------------------

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.titleTv)).getText() + " / " + ((TextView) row.findViewById(R.id.subTitleTv)).getText());
        }
        return rows;
    }

    /** Picasso hands its results on in timed batches, so the clock moves on while waiting. */
    private static Object thumbnail(ListView list, int position) {
        // Advances the clock by 100 on each call, so the next batch can be delivered before the
        // drawable is read.
        idle(100);
        return ((ImageView) list.getChildAt(position).findViewById(R.id.imageIv)).getDrawable();
    }

    private static int icon(Activity activity) {
        // Which drawable resource the notifications menu item's icon was created from.
        return shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.action_notifications).getIcon()).getCreatedFromResId();
    }

    private static List<String> texts(ViewGroup pages, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            texts.add(((TextView) pages.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<Integer> tiles(ViewGroup indicator) {
        List<Integer> tiles = new ArrayList<>();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            tiles.add(shadowOf(((ImageView) indicator.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        return tiles;
    }

    private static boolean logged(String text) {
        // Searches every log entry Robolectric captured for the text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }
}
