/*
 * Checks the notification list end to end. Tests launch the app, create notifications by
 * recognizing posters or by having the test server send ShowLink messages, and bring them in
 * through a refresh. They then open NotificationListActivity_ and tap rows found by title or
 * message. Each tap must start the screen that fits the notification's kind, and when a
 * notification has a trackable token, the server's state history for that token must gain CLICKED.
 * The last test opens the web view directly with a token and expects the same report.
 */
package de.velmevel.plakaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.activity.ImageStageActivty_;
import de.velmevel.plakaat.activity.MainActivity_;
import de.velmevel.plakaat.activity.NotificationListActivity_;
import de.velmevel.plakaat.activity.WebViewActivity_;
import de.velmevel.plakaat.activity.content.ContentEventActivity_;
import de.velmevel.plakaat.activity.content.ContentWebActivity_;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.Notification;
import de.velmevel.plakaat.service2.BookmarkService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** The notifications that a refresh brings, listed, styled and opened; CLICKED reported to the server. */
public class NotificationsTest extends AppTest {

    private void refresh() throws Exception {
        // Runs the bookmark service's refresh through await and fails on any error it returns;
        // only after this are the stored notifications current.
        assertNull(await(BookmarkService.getInstance(app)::refresh).error);
    }

    private static ListView listOf(NotificationListActivity_ activity) {
        ListView listView = (ListView) activity.findViewById(R.id.listView);
        // Has the shadow lay out the adapter's rows, so getChildAt and getItemAtPosition work
        // without a real layout pass.
        shadowOf(listView).populateItems();
        return listView;
    }

    /** Taps the first row with the given title or message and returns the intent it started. */
    private static Intent tap(NotificationListActivity_ activity, String text) {
        // Populates the list again on every tap, so rows added by a refresh since the last call
        // are found.
        ListView listView = listOf(activity);
        for (int i = 0; i < listView.getCount(); i++) {
            Notification notification = (Notification) listView.getItemAtPosition(i);
            // The title or the message may match, and the first matching row wins; e.g. Harbour
            // Lights is the message of a Poster recognized notification.
            if (text.equals(notification.getAlertTitle()) || text.equals(notification.getAlertMsg())) {
                shadowOf(listView).performItemClick(i);
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        // If no row matches, the test fails and names the text it looked for.
        throw new AssertionError("no row " + text);
    }

    private NotificationListActivity_ openList() {
        return Robolectric.buildActivity(NotificationListActivity_.class, NotificationListActivity_.intentBuilder(app).get()).setup().get();
    }

    private int color(int resId) {
        // Resolves a color resource to the int a ColorDrawable reports, so backgrounds can be
        // compared.
        return app.getResources().getColor(resId);
    }

    private static Map<String, Object> link(String alertTitle, String link, boolean inSystemBrowser, boolean fullscreen) {
        // The payload of a ShowLink message: title, target URL, whether to open it in the system
        // browser, and whether the in-app view is fullscreen.
        Map<String, Object> json = new HashMap<>();
        json.put("alertTitle", alertTitle);
        json.put("link", link);
        json.put("linkInSystemBrowser", inSystemBrowser);
        json.put("fullscreen", fullscreen);
        return json;
    }

    @Test
    public void aRecognizedPosterBringsANotificationWhoseTapReportsClickedAndOpensTheEvent() throws Exception {
        launch();
        recognize(server.referenceJpeg(1));
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Waits until recognition has stored its one notification before opening the list from the
        // menu.
        waitFor(() -> DaoManager.getInstance().getNotificationDao().loadAll().size() == 1);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_notifications));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationListActivity_.class.getName(), next.getComponent().getClassName());

        NotificationListActivity_ list = Robolectric.buildActivity(NotificationListActivity_.class, next).setup().get();
        ListView listView = listOf(list);
        assertEquals(1, listView.getCount());
        View row = listView.getChildAt(0);
        assertEquals("Poster recognized", ((TextView) row.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("Harbour Lights", ((TextView) row.findViewById(R.id.msgTv)).getText().toString());
        // A success notification has the success icon and a green background.
        assertEquals(R.drawable.icon_notification_success,
                shadowOf(((ImageView) row.findViewById(R.id.notificationTypeIv)).getDrawable()).getCreatedFromResId());
        assertEquals(color(R.color.notificationGreen), ((ColorDrawable) row.findViewById(R.id.bgAlphaV).getBackground()).getColor());

        // The token is read before the tap, so the server can later be asked for its state
        // history.
        String token = ((Notification) listView.getItemAtPosition(0)).getTrackableToken();
        Intent opened = tap(list, "Poster recognized");
        assertEquals(ContentEventActivity_.class.getName(), opened.getComponent().getClassName());
        assertEquals(1L, opened.getSerializableExtra("contentUid"));
        // The history must be exactly SENT then CLICKED.
        waitFor(() -> server.notificationStates(token).equals(Arrays.asList("SENT", "CLICKED")));
    }

    @Test
    public void eachKindOfNotificationOpensItsTarget() throws Exception {
        launch();
        recognize(server.referenceJpeg(3));
        // An unknown JPEG gives a Poster not recognized notification; its image uid is kept to
        // check what the stage screen receives.
        Image unrecognized = recognize(unknownJpeg());
        String deviceId = Mnode20Application.getCurrentUserId();
        // The last argument decides whether the message gets a trackable token, and sendMessage
        // returns that token.
        String inApp = server.sendMessage(deviceId, "ShowLink", link("In app", "https://news.example.org/a", false, true), true);
        String inBrowser = server.sendMessage(deviceId, "ShowLink", link("In browser", "https://news.example.org/b", true, false), true);
        server.sendMessage(deviceId, "ShowLink", link("Untracked", "https://news.example.org/c", false, false), false);
        refresh();
        NotificationListActivity_ list = openList();
        // Five rows: two from the recognitions and three from the links.
        assertEquals(5, listOf(list).getCount());

        // Content 3 is website content, so its notification opens ContentWebActivity_ instead of
        // the event page.
        Intent website = tap(list, "Poster recognized");
        assertEquals(ContentWebActivity_.class.getName(), website.getComponent().getClassName());
        assertEquals(3L, website.getSerializableExtra("contentUid"));
        Intent stage = tap(list, "Poster not recognized");
        assertEquals(ImageStageActivty_.class.getName(), stage.getComponent().getClassName());
        assertEquals(unrecognized.getUid(), stage.getSerializableExtra("imageUid"));
        Intent page = tap(list, "In app");
        assertEquals(WebViewActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals("https://news.example.org/a", page.getStringExtra("url"));
        // fullscreen is passed as a serializable Boolean extra.
        assertEquals(Boolean.TRUE, page.getSerializableExtra("fullscreen"));
        Intent browser = tap(list, "In browser");
        // With linkInSystemBrowser true, the tap gives a plain ACTION_VIEW intent rather than the
        // in-app web view.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example.org/b", browser.getDataString());
        waitFor(() -> server.notificationStates(inApp).contains("CLICKED") && server.notificationStates(inBrowser).contains("CLICKED"));
        // without a token nothing is reported, and the link opens all the same
        Intent untracked = tap(list, "Untracked");
        assertEquals("https://news.example.org/c", untracked.getStringExtra("url"));
        assertEquals(Boolean.FALSE, untracked.getSerializableExtra("fullscreen"));
    }

    @Test
    public void theListFollowsRefreshesNewestFirstAndAClickedNotificationIsReportedOnce() throws Exception {
        launch();
        recognize(server.referenceJpeg(1));
        refresh();
        NotificationListActivity_ list = openList();
        // paleGrey marks a notification that has not been clicked yet.
        assertEquals(color(R.color.paleGrey), ((ColorDrawable) listOf(list).getChildAt(0).getBackground()).getColor());
        String token = ((Notification) listOf(list).getItemAtPosition(0)).getTrackableToken();
        tap(list, "Poster recognized");
        waitFor(() -> server.notificationStates(token).contains("CLICKED"));

        refresh();
        // The clicked row turns white only after the next refresh.
        assertEquals(color(R.color.white), ((ColorDrawable) listOf(list).getChildAt(0).getBackground()).getColor());
        // The short pause gives the second recognition a later time than the first, which decides
        // the newest-first order.
        Thread.sleep(5);
        recognize(server.referenceJpeg(2));
        refresh();
        ListView listView = listOf(list);
        assertEquals(2, listView.getCount());
        // The newer notification, for Glass and Light, is now first.
        assertEquals("Glass and Light", ((Notification) listView.getItemAtPosition(0)).getAlertMsg());
        // Tapping the notification that was already clicked still opens its page.
        assertEquals(ContentEventActivity_.class.getName(), tap(list, "Harbour Lights").getComponent().getClassName());
        // Gives any second report time to reach the server before the history is checked for a
        // single CLICKED.
        Thread.sleep(200);
        assertEquals(Arrays.asList("SENT", "CLICKED"), server.notificationStates(token));
    }

    @Test
    public void aScreenOpenedWithATrackableTokenReportsClicked() throws Exception {
        launch();
        String token = server.sendMessage(Mnode20Application.getCurrentUserId(), "ShowLink",
                link("Pushed", "https://news.example.org/d", false, false), true);
        // The token travels in the notificationTrackableToken extra; the web view opened with it
        // reports CLICKED without the list taking part.
        Intent intent = WebViewActivity_.intentBuilder(app).url("https://news.example.org/d").get()
                .putExtra("notificationTrackableToken", token);
        Robolectric.buildActivity(WebViewActivity_.class, intent).setup();
        waitFor(() -> server.notificationStates(token).contains("CLICKED"));
    }
}
