/*
 * Drives the event page of a recognized poster through Robolectric: every test first has a
 * reference poster recognized, then builds the page for that content and reads its views, footer
 * buttons and started intents. Footer taps go through tap, which clicks the button found by its
 * label and returns what the page started for a result. chooser turns that result request into a
 * running EventChooserActivity_, and answer feeds the chooser's result back to the page. The
 * analytics tracker is replaced before each test, so tracked events collect in the tracked list
 * and can be compared in order. Stored data is read and changed through DaoManager, and the test
 * server is asked which events it holds as bookmarks.
 */
package de.velmevel.plakaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.activity.EventChooserActivity_;
import de.velmevel.plakaat.activity.content.ContentEventActivity_;
import de.velmevel.plakaat.activity.content.ContentWebActivity_;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.ContentBillingPlatform;
import de.velmevel.plakaat.domain.Device;
import de.velmevel.plakaat.domain.Event;
import de.velmevel.plakaat.fragment.ContentFooterFragment;
import de.velmevel.plakaat.service.AnalyticsTracker;
import de.velmevel.plakaat.service.AnalyticsTracker.TrackEvent;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/** A recognized poster's event page, its footer, the event chooser, bookmarks and the content website. */
public class EventPageTest extends AppTest {
    /**
     * Filled in call order by the replacement tracker. JUnit makes a new test instance for each
     * test method, so the list starts empty and holds only the current test's events.
     */
    final List<TrackEvent> tracked = new ArrayList<>();

    @Before
    public void recordTracking() {
        // Swaps the application's tracker before each test, so footer actions record their
        // TrackEvent into tracked; the replacement does nothing else.
        Mnode20Application.getInstance2().analytics = new AnalyticsTracker() {
            @Override
            public void trackEvent(TrackEvent event) {
                tracked.add(event);
            }
        };
    }

    /** The app registers at its start; then the content's reference poster is recognized through the service layer. */
    void recognize(long contentUid) throws Exception {
        launch();
        // Sends the server's reference JPEG for the content uid; after this the content and its
        // events can be loaded through the DAOs, as the tests do.
        recognize(server.referenceJpeg(contentUid));
    }

    ContentEventActivity_ eventPage(long contentUid) {
        // The generated builder puts the uid under the extra the page reads; setup takes the page
        // through create, start and resume before any view is read.
        Intent intent = ContentEventActivity_.intentBuilder(app).setContentUid(contentUid).get();
        return Robolectric.buildActivity(ContentEventActivity_.class, intent).setup().get();
    }

    static ViewGroup footer(ContentEventActivity_ page) {
        // The footer fragment's root view; each of its children is one button, named by its
        // labelTv.
        return (ViewGroup) page.getSupportFragmentManager().findFragmentById(R.id.contentEventFooterFragment).getView();
    }

    static List<String> footerLabels(ContentEventActivity_ page) {
        // Labels come back in the footer's child order, e.g. Share, Place, Web, Remember, Tickets
        // for content 1; tap relies on this order to find a button's index.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < footer(page).getChildCount(); i++) {
            labels.add(((TextView) footer(page).getChildAt(i).findViewById(R.id.labelTv)).getText().toString());
        }
        return labels;
    }

    /** Taps the footer button with the label; answers what the page started, or null. */
    static IntentForResult tap(ContentEventActivity_ page, String label) {
        // indexOf gives -1 for a label that is not shown, and getChildAt(-1) returns null, so
        // tapping a missing button fails with a NullPointerException instead of tapping another
        // button.
        footer(page).getChildAt(footerLabels(page).indexOf(label)).performClick();
        // Runs the main looper's pending work, so whatever the click posts has started its
        // activity before the shadow is read.
        ShadowLooper.idleMainLooper();
        // Takes one entry off the plain started-activity queue, so a later getNextStartedActivity
        // (as in the share test after answer) sees only what came after this tap.
        shadowOf(page).getNextStartedActivity();
        // Null when the tap started nothing for a result; callers that read .intent then fail.
        return shadowOf(page).getNextStartedActivityForResult();
    }

    /** The chooser as the system starts it; started for a result, it knows its caller. */
    static EventChooserActivity_ chooser(IntentForResult started) {
        // Builds the chooser from the very intent the page started, so it sees exactly the extras
        // the page sent.
        ActivityController<EventChooserActivity_> controller = Robolectric.buildActivity(EventChooserActivity_.class, started.intent);
        // A negative request code means a plain start. Only a start for a result gives the chooser
        // the page as its calling activity, as a device would.
        if (started.requestCode >= 0) {
            shadowOf(controller.get()).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), ContentEventActivity_.class));
        }
        // The caller is set on the activity before setup runs create, so it is already in place
        // during create.
        return controller.setup().get();
    }

    static ListView rows(EventChooserActivity_ chooser) {
        return (ListView) chooser.findViewById(R.id.listView);
    }

    /**
     * Reads one text view of a list row. A view that is not VISIBLE reads as null, which is how
     * tests check that a row has no date or no Remember mark.
     */
    static String row(EventChooserActivity_ chooser, int position, int id) {
        TextView view = (TextView) rows(chooser).getChildAt(position).findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The chooser's answer goes back to the page that asked for it. */
    static void answer(ContentEventActivity_ page, IntentForResult started, EventChooserActivity_ chooser) {
        // Hands the page the original request intent, plus the chooser's result code and result
        // intent, as the system does after the chooser finishes.
        shadowOf(page).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Lets the page's follow-up work, such as starting the share chooser, run before anything
        // is asserted.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The medium date format the chooser rows use, in the test's default locale.
     */
    static String medium(Event event) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(event.getDateStart());
    }

    static Content content(long uid) {
        return DaoManager.getInstance().getContentDao().load(uid);
    }

    Event bookmarked() {
        // The bookmark lives on content 1's first user content. Its bookmark event is null when
        // nothing is bookmarked, which is what the removal and refusal tests assert.
        return content(1).getUserContents().get(0).getBookmarkEvent();
    }

    @Test
    public void eventPageShowsThePosterContentWithBlurredHeaderAndFooterActions() throws Exception {
        recognize(1);
        ContentEventActivity_ page = eventPage(1);
        // contentIv shows the poster, and contentBlurIv shows the blurred copy laid over it.
        ImageView header = (ImageView) page.findViewById(R.id.contentIv), blurred = (ImageView) page.findViewById(R.id.contentBlurIv);
        // The header image loads asynchronously; 250 is the limit passed to waitFor.
        waitFor(250, () -> header.getDrawable() != null);
        // The tag holds the requested image URL, which must name poster-1 with thumbnail=0; the
        // assertion message shows the tag if it fails.
        assertTrue(String.valueOf(header.getTag()), String.valueOf(header.getTag()).contains("/image/get/poster-1.jpg?thumbnail=0"));
        Bitmap sharp = ((BitmapDrawable) header.getDrawable()).getBitmap(), blur = ((BitmapDrawable) blurred.getDrawable()).getBitmap();
        // The blur is the sharp bitmap scaled down by five, with integer division: a
        // 500-pixel-wide poster gives a 100-pixel blur, and so does a 503-pixel one.
        assertEquals(sharp.getWidth() / 5, blur.getWidth());

        // Event 11 is content 1's first event, and the header shows its date in the long format.
        Event first = DaoManager.getInstance().getEventDao().load(11L);
        assertEquals(Arrays.asList("Concert", "Harbour Lights", "Open-air concert by the water",
                        DateFormat.getDateInstance(DateFormat.LONG).format(first.getDateStart()), "Several locations", "Northport, Northport"),
                Arrays.asList(text(page, R.id.contentTypeTv), text(page, R.id.titleTv), text(page, R.id.subTitleTv), text(page, R.id.dateTv),
                        text(page, R.id.locationNameTv), text(page, R.id.locationPlaceTv)));

        // a touch beside the details hides the blurred overlay, the next one shows it again
        page.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300, 200, 0));
        // Advances time by 500 so the change that the touch sets off is done before visibility is
        // read.
        idle(500);
        assertEquals(View.GONE, blurred.getVisibility());
        page.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300, 200, 0));
        idle(500);
        assertEquals(View.VISIBLE, blurred.getVisibility());

        // Content 1 has several events, so Remember is offered. Content 2, with one event, lacks
        // it.
        assertEquals(Arrays.asList("Share", "Place", "Web", "Remember", "Tickets"), footerLabels(page));
        assertEquals("https://harbour-lights.example.org", tap(page, "Web").intent.getDataString());
        assertEquals("https://ticketdesk.example.com/e/harbour-lights?partner=stub", tap(page, "Tickets").intent.getDataString());
        // Remember does not bookmark at once; it starts the event chooser.
        assertEquals(EventChooserActivity_.class.getName(), tap(page, "Remember").intent.getComponent().getClassName());
        // Exactly the Web, Tickets and Remember taps were tracked, in tap order; building the page
        // and the touches recorded nothing.
        assertEquals(Arrays.asList(TrackEvent.CONTENT_EVENT_FOOTER_WEB, TrackEvent.CONTENT_EVENT_FOOTER_TICKETS,
                TrackEvent.CONTENT_EVENT_FOOTER_BOOKMARK), tracked);
    }

    @Test
    public void chosenEventAnswersTheFooterWhichSharesThatEvent() throws Exception {
        recognize(1);
        ContentEventActivity_ page = eventPage(1);
        // With several events, Share first asks which event to share.
        IntentForResult started = tap(page, "Share");
        // Only the low 16 bits are compared. A request started from a support fragment carries the
        // fragment's index in the upper bits, so 42 is the footer's own code.
        assertEquals(42, started.requestCode & 0xffff);

        EventChooserActivity_ chooser = chooser(started);
        // Content 1 has two events, one row each; row 1 is event 12.
        assertEquals(2, rows(chooser).getChildCount());
        Event second = DaoManager.getInstance().getEventDao().load(12L);
        assertEquals(Arrays.asList(medium(second), "Old Mill, Northport"), Arrays.asList(row(chooser, 1, R.id.dateTv), row(chooser, 1, R.id.locationTv)));
        // Picking a row finishes the chooser. Its result carries the event uid and the footer
        // action class that asked, so the page knows which action to carry on with.
        shadowOf(rows(chooser)).performItemClick(1);
        assertTrue(chooser.isFinishing());
        assertEquals(Long.valueOf(12), shadowOf(chooser).getResultIntent().getSerializableExtra("eventUid"));
        assertEquals(ContentFooterFragment.ShareAction.class, shadowOf(chooser).getResultIntent().getSerializableExtra("eventButtonTypeClass"));

        // The page now shares event 12, the chosen one, not the first event its header shows.
        answer(page, started, chooser);
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String message = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.contains("Harbour Lights\nOpen-air concert by the water\n\n"
                + DateFormat.getDateInstance(DateFormat.LONG).format(second.getDateStart()) + "\nOld Mill, Northport\n\nhttps://harbour-lights.example.org"));
        // Share is recorded twice across the tap and the chosen event's return, and nothing else
        // is recorded.
        assertEquals(Arrays.asList(TrackEvent.CONTENT_EVENT_FOOTER_SHARE, TrackEvent.CONTENT_EVENT_FOOTER_SHARE), tracked);
    }

    @Test
    public void bookmarkThenRemoveItKeepsServerStoreAndScreensInStep() throws Exception {
        recognize(1);
        ContentEventActivity_ page = eventPage(1);
        // The current user id is the key under which the server lists this device's bookmarks.
        String deviceId = Mnode20Application.getCurrentUserId();

        EventChooserActivity_ chooser = chooser(tap(page, "Remember"));
        // Before anything is bookmarked, event 12's row has no Remember mark.
        assertNull(row(chooser, 1, R.id.activeTv));
        shadowOf(rows(chooser)).performItemClick(1);
        // The chooser finishes only once the bookmark request is done, so the test waits instead
        // of asserting at once.
        waitFor(chooser::isFinishing);
        assertEquals(Collections.singletonList(12L), server.bookmarkedEventUids(deviceId));
        assertEquals(Long.valueOf(12), bookmarked().getUid());
        // With a bookmark, the page shows the bookmarked event's date with time, its venue and its
        // full address, instead of the generic multi-location text.
        assertEquals(Arrays.asList(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(bookmarked().getDateStart()), "Old Mill", "Mill Lane 17a, 12347 Northport"),
                Arrays.asList(text(page, R.id.dateTv), text(page, R.id.locationNameTv), text(page, R.id.locationPlaceTv)));

        chooser = chooser(tap(page, "Remember"));
        // Now only row 1, the bookmarked event, carries the Remember mark.
        assertEquals(Arrays.asList(null, "Remember"), Arrays.asList(row(chooser, 0, R.id.activeTv), row(chooser, 1, R.id.activeTv)));
        // Picking the marked row again removes the bookmark.
        shadowOf(rows(chooser)).performItemClick(1);
        waitFor(chooser::isFinishing);
        assertEquals(Collections.emptyList(), server.bookmarkedEventUids(deviceId));
        assertNull(bookmarked());
        // With no bookmark left, the page falls back to the multi-event view.
        assertEquals("Several locations", text(page, R.id.locationNameTv));
        // A newly opened chooser shows no mark, so the removal reached the data the chooser reads.
        assertNull(row(chooser(tap(page, "Remember")), 1, R.id.activeTv));
    }

    @Test
    public void contentWebsiteLoadsInTheWebViewAndOpensInTheBrowser() throws Exception {
        // Content 3 is website content, shown by ContentWebActivity_ rather than the event page.
        recognize(3);
        Intent intent = ContentWebActivity_.intentBuilder(app).setContentUid(3L).get();
        ContentWebActivity_ web = Robolectric.buildActivity(ContentWebActivity_.class, intent).setup().get();
        assertEquals("https://northport-bike.example.org", loadedUrl(web));

        // Returns true only when the page handled the menu item.
        assertTrue(shadowOf(web).clickMenuItem(R.id.action_url_open_in_browser));
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://northport-bike.example.org", browser.getDataString());
    }

    @Test
    public void oneEventIsSharedAndPlacedDirectlyAndOffersNoBookmark() throws Exception {
        recognize(2);
        ContentEventActivity_ page = eventPage(2);
        // With a single event there is no Remember button, and Share and Place act at once without
        // a chooser.
        assertEquals(Arrays.asList("Share", "Place", "Web", "Tickets"), footerLabels(page));
        assertEquals(Arrays.asList("Old Mill", "Mill Lane 17a, 12347 Northport"), Arrays.asList(text(page, R.id.locationNameTv), text(page, R.id.locationPlaceTv)));

        Intent share = tap(page, "Share").intent;
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Glass and Light"));
        // The street name keeps its spaces, then come +number, then ,+zip+city: Mill Lane 17a,
        // 12347 Northport becomes Mill Lane+17a,+12347+Northport.
        assertEquals("http://www.google.de/maps/place/Mill Lane+17a,+12347+Northport", tap(page, "Place").intent.getDataString());
        assertEquals("https://ticketdesk.example.com/e/glass-and-light?partner=stub", tap(page, "Tickets").intent.getDataString());
    }

    @Test
    public void eventWithoutLocationOrAddressWithoutZipStillLeadsToThePlace() throws Exception {
        recognize(1);
        Event second = DaoManager.getInstance().getEventDao().load(12L);
        // Event 12 loses its location entirely.
        second.setLocation(null);
        DaoManager.getInstance().update(second);
        Event first = DaoManager.getInstance().getEventDao().load(11L);
        // Event 11's location loses zip and website; the location row, not the event, is what gets
        // written back.
        first.getLocation().setZipCode(null);
        first.getLocation().setWebsite(null);
        DaoManager.getInstance().update(first.getLocation());

        ContentEventActivity_ page = eventPage(1);
        // Without a zip, the place line is street, number and city, separated only by spaces.
        assertEquals(Arrays.asList("Harbour Hall", "Quay Street 4 Northport"), Arrays.asList(text(page, R.id.locationNameTv), text(page, R.id.locationPlaceTv)));

        IntentForResult started = tap(page, "Place");
        EventChooserActivity_ chooser = chooser(started);
        // For Place, a row shows the venue in dateTv and the address in locationTv; event 12, with
        // no location, shows no first line at all.
        assertEquals(Arrays.asList("Harbour Hall", "Quay Street 4 Northport"), Arrays.asList(row(chooser, 0, R.id.dateTv), row(chooser, 0, R.id.locationTv)));
        assertNull(row(chooser, 1, R.id.dateTv));
        shadowOf(rows(chooser)).performItemClick(0);
        answer(page, started, chooser);
        // Without a zip the maps URL drops the comma part: Quay Street+4+Northport.
        assertEquals("http://www.google.de/maps/place/Quay Street+4+Northport", shadowOf(page).getNextStartedActivity().getDataString());

        // The same request is answered again with a fresh chooser. Picking the event that has no
        // location returns to the page, but nothing is started.
        chooser = chooser(started);
        shadowOf(rows(chooser)).performItemClick(1);
        answer(page, started, chooser);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void contentWithoutWebsiteOrBillingPlatformOffersNeitherWebNorTickets() throws Exception {
        recognize(2);
        Content content = content(2);
        content.setWebsite(null);
        DaoManager.getInstance().update(content);
        // Each billing platform row is deleted before the content's list is reset, so that a later
        // read of the list finds none.
        for (ContentBillingPlatform platform : content.getBillingPlatforms()) {
            DaoManager.getInstance().delete(platform);
        }
        content.resetBillingPlatforms();

        ContentEventActivity_ page = eventPage(2);
        // With no website there is no Web button, and with no platforms there is no Tickets
        // button; the single event still means no Remember.
        assertEquals(Arrays.asList("Share", "Place"), footerLabels(page));
        String message = ((Intent) tap(page, "Share").intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // With the website gone, the share text carries no link at all.
        assertFalse(message, message.contains("http"));
    }

    @Test
    public void bookmarkTheServerRefusesShowsTheErrorAndChangesNothing() throws Exception {
        recognize(1);
        Device device = DaoManager.getInstance().getDeviceDao().loadAll().get(0);
        // The server rejects this token, so the bookmark request fails.
        device.setToken("revoked");
        DaoManager.getInstance().update(device);
        ContentEventActivity_ page = eventPage(1);

        EventChooserActivity_ chooser = chooser(tap(page, "Remember"));
        shadowOf(rows(chooser)).performItemClick(1);
        // the loading dialog is an AlertDialog too: the refusal's alert is the one to wait for
        assertEquals("wrong token for User " + device.getUserId(), waitForAlert().getMessage());
        // The chooser stays open after the refusal.
        assertFalse(chooser.isFinishing());
        // The server, the local bookmark and the page are all left unchanged.
        assertEquals(Collections.emptyList(), server.bookmarkedEventUids(Mnode20Application.getCurrentUserId()));
        assertNull(bookmarked());
        assertEquals("Several locations", text(page, R.id.locationNameTv));
    }
}
