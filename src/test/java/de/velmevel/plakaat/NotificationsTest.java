package de.velmevel.plakaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import de.velmevel.plakaat.activity.SplashScreen_;
import de.velmevel.plakaat.activity.WebViewActivity_;
import de.velmevel.plakaat.activity.content.ContentEventActivity_;
import de.velmevel.plakaat.activity.content.ContentWebActivity_;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.Notification;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ImageRequestParams;
import de.velmevel.plakaat.net.dto.Dtos;
import de.velmevel.plakaat.service2.AsyncImageRecognitionService;
import de.velmevel.plakaat.service2.BookmarkService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** J12: the notifications that a refresh brings, listed, styled and opened; CLICKED reported to the server. */
public class NotificationsTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app's start registers the device; SplashScreen_ finishes once it routes on. */
    private void startApp() throws Exception {
        SplashScreen_ splash = Robolectric.buildActivity(SplashScreen_.class).setup().get();
        waitFor(splash::isFinishing);
    }

    /** Uploads the photo for recognition; the stand-in records a notification about it. */
    private Image upload(byte[] jpeg) throws Exception {
        final List<Image>[] result = new List[1];
        AsyncImageRecognitionService.getInstance(app).recognizeImageViaImage(ImageRequestParams.RecognizeImageViaImageParams.create(jpeg),
                new IRequestListener.RequestListener<List<Image>>() {
                    @Override
                    public void onSuccess(List<Image> images) {
                        result[0] = images;
                    }
                });
        waitFor(() -> result[0] != null);
        return result[0].get(0);
    }

    private void refresh() throws Exception {
        final boolean[] done = {false};
        BookmarkService.getInstance(app).refresh(new IRequestListener.RequestListener<Dtos.RefreshResult>() {
            @Override
            public void onSuccess(Dtos.RefreshResult result) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    private static ListView listOf(NotificationListActivity_ activity) {
        ListView listView = (ListView) activity.findViewById(R.id.listView);
        shadowOf(listView).populateItems();
        return listView;
    }

    /** Taps the first row with the given title or message and returns the intent it started. */
    private static Intent tap(NotificationListActivity_ activity, String text) {
        ListView listView = listOf(activity);
        for (int i = 0; i < listView.getCount(); i++) {
            Notification notification = (Notification) listView.getItemAtPosition(i);
            if (text.equals(notification.getAlertTitle()) || text.equals(notification.getAlertMsg())) {
                shadowOf(listView).performItemClick(i);
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + text);
    }

    private NotificationListActivity_ openList() {
        return Robolectric.buildActivity(NotificationListActivity_.class, NotificationListActivity_.intentBuilder(app).get()).setup().get();
    }

    private int color(int resId) {
        return app.getResources().getColor(resId);
    }

    private static Map<String, Object> link(String alertTitle, String link, boolean inSystemBrowser, boolean fullscreen) {
        Map<String, Object> json = new HashMap<>();
        json.put("alertTitle", alertTitle);
        json.put("link", link);
        json.put("linkInSystemBrowser", inSystemBrowser);
        json.put("fullscreen", fullscreen);
        return json;
    }

    @Test
    public void aRecognizedPosterBringsANotificationWhoseTapReportsClickedAndOpensTheEvent() throws Exception {
        startApp();
        upload(server.referenceJpeg(1));
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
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
        assertEquals(R.drawable.icon_notification_success,
                shadowOf(((ImageView) row.findViewById(R.id.notificationTypeIv)).getDrawable()).getCreatedFromResId());
        assertEquals(color(R.color.notificationGreen), ((ColorDrawable) row.findViewById(R.id.bgAlphaV).getBackground()).getColor());

        String token = ((Notification) listView.getItemAtPosition(0)).getTrackableToken();
        Intent opened = tap(list, "Poster recognized");
        assertEquals(ContentEventActivity_.class.getName(), opened.getComponent().getClassName());
        assertEquals(1L, opened.getSerializableExtra("contentUid"));
        waitFor(() -> server.notificationStates(token).equals(Arrays.asList("SENT", "CLICKED")));
    }

    @Test
    public void eachKindOfNotificationOpensItsTarget() throws Exception {
        startApp();
        upload(server.referenceJpeg(3));
        BufferedImage unknown = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        unknown.getGraphics().fillRect(0, 0, 32, 64);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(unknown, "jpg", jpeg);
        Image unrecognized = upload(jpeg.toByteArray());
        String deviceId = Mnode20Application.getCurrentUserId();
        String inApp = server.sendMessage(deviceId, "ShowLink", link("In app", "https://news.example.org/a", false, true), true);
        String inBrowser = server.sendMessage(deviceId, "ShowLink", link("In browser", "https://news.example.org/b", true, false), true);
        server.sendMessage(deviceId, "ShowLink", link("Untracked", "https://news.example.org/c", false, false), false);
        refresh();
        NotificationListActivity_ list = openList();
        assertEquals(5, listOf(list).getCount());

        Intent website = tap(list, "Poster recognized");
        assertEquals(ContentWebActivity_.class.getName(), website.getComponent().getClassName());
        assertEquals(3L, website.getSerializableExtra("contentUid"));
        Intent stage = tap(list, "Poster not recognized");
        assertEquals(ImageStageActivty_.class.getName(), stage.getComponent().getClassName());
        assertEquals(unrecognized.getUid(), stage.getSerializableExtra("imageUid"));
        Intent page = tap(list, "In app");
        assertEquals(WebViewActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals("https://news.example.org/a", page.getStringExtra("url"));
        assertEquals(Boolean.TRUE, page.getSerializableExtra("fullscreen"));
        Intent browser = tap(list, "In browser");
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
        startApp();
        upload(server.referenceJpeg(1));
        refresh();
        NotificationListActivity_ list = openList();
        assertEquals(color(R.color.paleGrey), ((ColorDrawable) listOf(list).getChildAt(0).getBackground()).getColor());
        String token = ((Notification) listOf(list).getItemAtPosition(0)).getTrackableToken();
        tap(list, "Poster recognized");
        waitFor(() -> server.notificationStates(token).contains("CLICKED"));

        refresh();
        assertEquals(color(R.color.white), ((ColorDrawable) listOf(list).getChildAt(0).getBackground()).getColor());
        Thread.sleep(5);
        upload(server.referenceJpeg(2));
        refresh();
        ListView listView = listOf(list);
        assertEquals(2, listView.getCount());
        assertEquals("Glass and Light", ((Notification) listView.getItemAtPosition(0)).getAlertMsg());
        assertEquals(ContentEventActivity_.class.getName(), tap(list, "Harbour Lights").getComponent().getClassName());
        Thread.sleep(200);
        assertEquals(Arrays.asList("SENT", "CLICKED"), server.notificationStates(token));
    }

    @Test
    public void aScreenOpenedWithATrackableTokenReportsClicked() throws Exception {
        startApp();
        String token = server.sendMessage(Mnode20Application.getCurrentUserId(), "ShowLink",
                link("Pushed", "https://news.example.org/d", false, false), true);
        Intent intent = WebViewActivity_.intentBuilder(app).url("https://news.example.org/d").get()
                .putExtra("notificationTrackableToken", token);
        Robolectric.buildActivity(WebViewActivity_.class, intent).setup();
        waitFor(() -> server.notificationStates(token).contains("CLICKED"));
    }
}
