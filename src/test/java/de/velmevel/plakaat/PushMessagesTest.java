/*
 * Drives the app's push handling end to end: each test builds its state through the ApiStubServer
 * in `server` and the AppTest helpers, sends one or more pushes with push(cmd, json), then checks
 * screens, services, system notifications and the states the server recorded. Most pushes refer to
 * a notification by its trackable token, so those tests first call scanPoster, which signs in and
 * recognizes the poster of content 1. Banner checks read the top child of an activity's decor
 * view, and delivery checks poll server.notificationStates for the token until the expected state
 * appears.
 */
package de.velmevel.plakaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.velmevel.logging.Logger;
import de.velmevel.logging.RemoteConsole;
import de.velmevel.plakaat.activity.AboutActivity_;
import de.velmevel.plakaat.activity.MainActivity_;
import de.velmevel.plakaat.activity.OnBoardingActivity_;
import de.velmevel.plakaat.activity.WebViewActivity_;
import de.velmevel.plakaat.activity.content.ContentEventActivity_;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.service.gcm.GCMListenerService_;
import de.velmevel.plakaat.service2.BookmarkService;
import de.velmevel.plakaat.service2.ContentRequestService;
import de.velmevel.plakaat.service2.UserService;
import de.velmevel.plakaat.stub.ApiStubServer;
import de.velmevel.plakaat.view.SwipeableContentNotificationView;
import de.velmevel.util.StringHelper;
import de.velmevel.util.events.ChangeHandler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

/**
 * Pushes as Google Cloud Messaging delivers them: GCMListenerService_ starts with the push Bundle (cmd, json, alert,
 * alertTitle, sound) as its Intent's extras. The notification a push names by its json's "tt" is the one the stand-in
 * made when the user's photo of a poster was recognized.
 */
public class PushMessagesTest extends AppTest {

    /**
     * Image recognized by the latest scanPoster call; the show_user_img_updated push later sends
     * its uid.
     */
    Image scanned;

    /** Signs in and has the given stand-in recognize the poster of content 1; returns the notification it made. */
    Map<String, Object> scanPoster(ApiStubServer at) throws Exception {
        signIn();
        scanned = recognize(at.referenceJpeg(1));
        // Takes the first notification the server holds for the signed-in user, so the scan must
        // have produced at least one; with none, get(0) throws.
        return at.notifications(Mnode20Application.getCurrentUserId()).get(0);
    }

    /**
     * Builds a user_content_show payload from a server notification, e.g. token "abc" and
     * contentUid 1 give {"tt":"abc","userContentUid":1}; the uid goes in unquoted as a JSON
     * number.
     */
    static String showUserContent(Map<String, Object> notification) {
        return "{\"tt\":\"" + notification.get("trackableToken") + "\",\"userContentUid\":" + notification.get("contentUid") + "}";
    }

    /** The banner over the screen, or null. */
    static View banner(Activity screen) {
        // A banner is detected by position: it must be the last child added to the decor view,
        // wrapped in a ViewGroup whose first child is the SwipeableContentNotificationView.
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        // With 3 decor children this reads index 2; a decor view with no children would give index
        // -1.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof ViewGroup && ((ViewGroup) last).getChildAt(0) instanceof SwipeableContentNotificationView
                ? ((ViewGroup) last).getChildAt(0) : null;
    }

    /**
     * The activity is built only after the scan, with the Intent launch() returned, so the push
     * arrives while a screen of the app is showing.
     */
    @Test
    public void pushToTheRunningAppShowsItsBannerAndReportsDelivered() throws Exception {
        Intent next = launch();
        Map<String, Object> notification = scanPoster(server);
        Activity screen = Robolectric.buildActivity(OnBoardingActivity_.class, next).setup().get();

        push("user_content_show", showUserContent(notification));

        waitFor(() -> banner(screen) != null);
        assertEquals("Harbour Lights", ((TextView) banner(screen).findViewById(R.id.msgTv)).getText().toString());
        // Besides showing the banner, handling the push reports the notification back to the
        // server as DELIVERED.
        waitFor(() -> server.notificationStates((String) notification.get("trackableToken")).contains("DELIVERED"));
    }

    static void touch(View view, int action, float y, long downTime, long time) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 100, y, 0);
        event.setLocation(100, y);
        view.dispatchTouchEvent(event);
    }

    /**
     * Three pushes of the same notification in sequence: one closed by a tap, one by an upward
     * fling, and one left alone to time out.
     */
    @Test
    public void bannerOpensOnTapHidesOnFlingUpAndHidesItselfAfterFourAndAHalfSeconds() throws Exception {
        Map<String, Object> notification = scanPoster(server);
        Activity screen = Robolectric.buildActivity(MainActivity_.class).setup().get();
        String tt = (String) notification.get("trackableToken");

        push("user_content_show", showUserContent(notification));
        waitFor(() -> banner(screen) != null);
        // Advances the clock 600 ms after the banner appears and before it is touched.
        idle(600);
        View rootLayout = banner(screen).findViewById(R.id.rootLayout);
        long t = SystemClock.uptimeMillis();
        // A tap: down and up at the same y of 50 within 50 ms, which opens the content screen and
        // reports CLICKED.
        touch(rootLayout, MotionEvent.ACTION_DOWN, 50, t, t);
        touch(rootLayout, MotionEvent.ACTION_UP, 50, t, t + 50);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ContentEventActivity_.class.getName(), opened.getComponent().getClassName());
        waitFor(() -> server.notificationStates(tt).contains("CLICKED"));
        // After the tap the banner must also go away, checked once the clock has moved on.
        idle(600);
        assertNull(banner(screen));

        push("user_content_show", showUserContent(notification));
        waitFor(() -> banner(screen) != null);
        idle(600);
        rootLayout = banner(screen).findViewById(R.id.rootLayout);
        t = SystemClock.uptimeMillis();
        // A fling up: from y 400 through 250 to 100 within 40 ms, 300 px upward, which must close
        // the banner without starting any activity.
        touch(rootLayout, MotionEvent.ACTION_DOWN, 400, t, t);
        touch(rootLayout, MotionEvent.ACTION_MOVE, 250, t, t + 20);
        touch(rootLayout, MotionEvent.ACTION_UP, 100, t, t + 40);
        idle(600);
        assertNull(banner(screen));
        assertNull(shadowOf(app).getNextStartedActivity());

        push("user_content_show", showUserContent(notification));
        waitFor(() -> banner(screen) != null);
        // After 4000 ms the banner is still shown; after 1700 ms more, 5700 ms in all and past
        // 4500 ms, it must be gone.
        idle(4000);
        assertTrue(banner(screen) != null);
        idle(1700);
        assertNull(banner(screen));
    }

    /**
     * Session pushes change the login state held by UserService and the user id kept by
     * Mnode20Application.
     */
    @Test
    public void sessionCommandsLogOutLogInAndSetTheDeviceId() throws Exception {
        signIn();
        String deviceId = Mnode20Application.getCurrentUserId();
        UserService users = UserService.getInstance(app);

        push("logout", "{}");
        waitFor(() -> !users.isLoggedIn());

        // The login push carries the device id as the account name and its SHA-1 hash with the
        // app's salt as the password.
        push("login", "{\"emailOrPhoneOrDeviceId\":\"" + deviceId + "\",\"password\":\""
                + StringHelper.sha1Hash(deviceId, "LOGIN_SALT_PLACEHOLDER") + "\"}");
        waitFor(users::isLoggedIn);

        // setDeviceId takes effect as soon as push returns, and it also leaves the user logged
        // out.
        push("setDeviceId", "{\"deviceId\":\"second-device\"}");
        assertEquals("second-device", Mnode20Application.getCurrentUserId());
        assertFalse(users.isLoggedIn());
    }

    /**
     * No activity is built in this test, so each content push must end in a system notification
     * rather than a banner.
     */
    @Test
    public void contentCommandsRefreshAndInTheBackgroundPostASystemNotificationThatOpensTheContent() throws Exception {
        Map<String, Object> notification = scanPoster(server);
        String tt = (String) notification.get("trackableToken");
        List<Object> refreshEvents = new ArrayList<>();
        ChangeHandler spinner = event -> refreshEvents.add(event.getNewValue());
        BookmarkService.getInstance(app).getSendRefreshEvent().addListener(spinner);
        // Sets the last refresh to the largest possible time before the refresh push, which asks
        // for resetSince.
        Mnode20Application.getPrefs().lastRefresh().put(Long.MAX_VALUE);

        push("refresh", "{\"sendRefreshEvents\":true,\"resetSince\":true}");
        // The refresh push must switch the refresh indicator on and then off: the listener records
        // exactly true, then false.
        waitFor(() -> refreshEvents.equals(Arrays.asList(true, false)));
        assertEquals(tt, ContentRequestService.getInstance(app).getNotifications().get(0).getTrackableToken());

        NotificationManager system = app.getSystemService(NotificationManager.class);
        push("user_contents_updated", "{\"tt\":\"" + tt + "\",\"userContentsUid\":[" + notification.get("contentUid") + "]}");
        // cancelAll between the pushes resets the count, so each waitFor for size 1 sees the
        // notification that the last push alone posted.
        waitFor(() -> shadowOf(system).size() == 1);
        system.cancelAll();
        push("show_user_img_updated", "{\"tt\":\"" + tt + "\",\"imageUid\":" + scanned.getUid() + "}");
        waitFor(() -> shadowOf(system).size() == 1);
        system.cancelAll();
        push("user_content_show", showUserContent(notification));
        waitFor(() -> shadowOf(system).size() == 1);

        // Reads the Intent saved in the notification's PendingIntent, which must open the content
        // screen with the notification's token as an extra.
        Intent target = shadowOf(shadowOf(system).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ContentEventActivity_.class.getName(), target.getComponent().getClassName());
        assertEquals(tt, target.getStringExtra("notificationTrackableToken"));
        // Starting the content screen from that Intent reports CLICKED to the server.
        Robolectric.buildActivity(ContentEventActivity_.class, target).setup();
        waitFor(() -> server.notificationStates(tt).contains("CLICKED"));
    }

    static String link(boolean inSystemBrowser, boolean askFirst) {
        return "{\"link\":\"http://127.0.0.1/news\",\"linkInSystemBrowser\":" + inSystemBrowser
                + ",\"linkAskUserBeforeOpen\":" + askFirst + ",\"fullscreen\":true}";
    }

    @Test
    public void displayCommandsShowTheMessageOpenTheLinkAskingFirstIfToldAndStartScreens() throws Exception {
        String tt = (String) scanPoster(server).get("trackableToken");
        Activity screen = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();

        push("show_message", "{\"tt\":\"" + tt + "\"}");
        waitFor(() -> banner(screen) != null);
        // Decor child count with the show_message banner up, the baseline for the ask-first check
        // below.
        int banners = decor.getChildCount();

        // Without the system-browser flag the link opens in the app's own WebViewActivity_ with
        // url and fullscreen extras; with the flag it goes out as an ACTION_VIEW Intent.
        push("show_link", link(false, false));
        Intent opened = nextStarted();
        assertEquals(WebViewActivity_.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news", opened.getStringExtra("url"));
        assertEquals(true, opened.getSerializableExtra("fullscreen"));
        push("show_link", link(true, false));
        opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/news", opened.getDataString());
        // The payload has a single "{", so replace puts the tt field first; asking first adds one
        // view to the decor and starts nothing.
        push("show_link", link(true, true).replace("{", "{\"tt\":\"" + tt + "\","));
        waitFor(() -> decor.getChildCount() == banners + 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        push("startActivty", "{\"activityName\":\"" + AboutActivity_.class.getName() + "\"}");
        assertEquals(AboutActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A push with null json must still start the main screen.
        push("startMainActivty", null);
        assertEquals(MainActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configAndLoggingCommandsMoveLaterRequestsToTheNewServerSwitchLoggingAndExit() throws Exception {
        // Pushing the base URL that is already set must leave it stored as it is.
        push("update_config", "{\"GLOBAL_BASE_URL\":\"" + server.baseUrl() + "\"}");
        assertEquals("the same URL stays stored for the next start", server.baseUrl(), Mnode20Application.getConfig().getPrefs().getBaseUrl().get());
        // Port 0 lets the second stub server take any free port.
        ApiStubServer second = ApiStubServer.start(0);
        try {
            push("update_config", "{\"GLOBAL_BASE_URL\":\"" + second.baseUrl()
                    + "\",\"APIVALUE_APP_VERSION\":\"1_2_0\",\"API_URL_PREFIX\":\"/plakaat/1_1\"}");
            // The API URL is the new base URL plus the pushed prefix with a trailing "/", e.g.
            // base + "/plakaat/1_1/".
            assertEquals(second.baseUrl() + "/plakaat/1_1/", Mnode20Application.getApiUrl());
            assertEquals("1_2_0", Mnode20Application.getAppVersion());
            scanPoster(second);
            // Scanning after the config push must reach only the second server: the first one
            // holds no notification for the user.
            assertTrue(server.notifications(Mnode20Application.getCurrentUserId()).isEmpty());
        } finally {
            second.stop();
        }

        Logger serviceLog = Logger.getLogger(GCMListenerService_.class);
        push("toogleInfo", "{\"enable\":true}");
        push("toogleDebug", "{\"enable\":false}");
        // The toggles switch both the service's own logger and the global flags.
        assertTrue(serviceLog.infoOn && Logger.isInfoEnabled());
        assertFalse(serviceLog.debugOn || Logger.isDebugEnabled());
        try (DatagramSocket console = new DatagramSocket(1901, InetAddress.getByName("127.0.0.1"))) {
            console.setSoTimeout(5000);
            RemoteConsole.resolveServer("127.0.0.1");
            push("toogleRemoteConsole", "{\"enable\":true}");
            push("ping", "{\"seq\":1}");
            push("toogleRemoteConsole", "{\"enable\":false}");
            String line;
            // Reads datagrams until one holds the ping's INFO line, skipping other log lines; each
            // packet is read into a 1500-byte buffer and only its received length is decoded.
            do {
                DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
                console.receive(packet);
                line = new String(packet.getData(), 0, packet.getLength());
            } while (!line.contains("INFO [GCMListenerService_]: onPing: {\"seq\":1}"));
        }
        // Switching the remote console off again clears Logger.remote.
        assertFalse(Logger.remote);

        push("systemExit", null);
        // systemExit must kill the app's own process, as ShadowProcess records it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * The token's states come from four sources: SENT from the scan, and DELIVERED for each push,
     * plus COMPLAINT for the push whose handling throws.
     */
    @Test
    public void aPushWhoseHandlingFailsIsReportedAsComplaintButOneMissingAKeyIsOnlyDelivered() throws Exception {
        String tt = (String) scanPoster(server).get("trackableToken");

        // This login omits the password key.
        push("login", "{\"tt\":\"" + tt + "\",\"emailOrPhoneOrDeviceId\":\"" + Mnode20Application.getCurrentUserId() + "\"}");
        // Names an activity class that does not exist, so starting it fails and nothing is
        // started.
        push("startActivty", "{\"tt\":\"" + tt + "\",\"activityName\":\"de.velmevel.plakaat.activity.NoSuchActivity\"}");

        List<String> expected = Arrays.asList("COMPLAINT", "DELIVERED", "DELIVERED", "SENT");
        // The states are compared sorted because the state requests run in parallel and can arrive
        // in any order.
        waitFor(() -> sorted(server.notificationStates(tt)).equals(expected));
        Thread.sleep(500); // the state requests run in parallel: no later COMPLAINT for the first push
        assertEquals(expected, sorted(server.notificationStates(tt)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Sorts the given list in place and returns that same list, not a copy.
     */
    static List<String> sorted(List<String> states) {
        Collections.sort(states);
        return states;
    }
}
