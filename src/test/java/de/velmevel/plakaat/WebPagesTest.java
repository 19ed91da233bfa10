/*
 * Checks the in-app web pages: WebViewActivity_ opened from an Intent with url, title and an
 * optional fullscreen flag, and AboutActivity_ reached from the main screen's menu, which shows a
 * page bundled with the app and has a button that reloads data from the server. Each test builds
 * the screens with Robolectric and checks the loaded URL, the toolbar and the window flags.
 */
package de.velmevel.plakaat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.activity.AboutActivity_;
import de.velmevel.plakaat.activity.MainActivity_;
import de.velmevel.plakaat.activity.WebViewActivity_;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** A web page with its title, fullscreen or not, and the About page that the app ships, with its reload. */
public class WebPagesTest extends AppTest {

    /**
     * The fullscreen extra may be null, which the fullscreen test treats the same as false.
     */
    private WebViewActivity_ openPage(Boolean fullscreen) {
        Intent intent = WebViewActivity_.intentBuilder(app).url("https://news.example.org/a").fullscreen(fullscreen).get()
                .putExtra("title", "News");
        return Robolectric.buildActivity(WebViewActivity_.class, intent).setup().get();
    }

    private AboutActivity_ openAboutFromMain() throws Exception {
        launch();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Waits for the main screen's first refresh, shown by lastRefresh becoming positive,
        // before opening the menu.
        waitFor(() -> Mnode20Application.getPrefs().lastRefresh().getOr(0L) > 0); // the main screen's refresh at its start is done
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity_.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AboutActivity_.class, next).setup().get();
    }

    @Test
    public void aPageLoadsWithItsTitleAndAboutShowsTheShippedPageAndReloadsTheData() throws Exception {
        WebViewActivity_ page = openPage(null);
        assertEquals("https://news.example.org/a", loadedUrl(page));
        assertEquals("News", text(page, R.id.toolbar_title));

        AboutActivity_ about = openAboutFromMain();
        assertEquals(app.getString(R.string.about_title), text(about, R.id.toolbar_title));
        assertEquals("file:///android_asset/about.html", loadedUrl(about));
        // Queues one message on the server for this user, so that the reload must store exactly
        // one notification in the local database.
        server.sendMessage(Mnode20Application.getCurrentUserId(), "ShowMessage", Collections.<String, Object>emptyMap(), true);
        about.findViewById(R.id.reloadDataButton).performClick();
        waitFor(() -> DaoManager.getInstance().getNotificationDao().loadAll().size() == 1);
    }

    @Test
    public void fullscreenHidesTheToolbarAndTheStatusBarOnlyWhenAsked() throws Exception {
        for (Boolean fullscreen : new Boolean[] {true, false}) {
            WebViewActivity_ page = openPage(fullscreen);
            // Boolean.TRUE.equals maps null and false alike to off.
            boolean on = Boolean.TRUE.equals(fullscreen);
            assertEquals(on ? View.GONE : View.VISIBLE, page.findViewById(R.id.appBarLayout).getVisibility());
            // Fullscreen must set FLAG_FULLSCREEN on the window as well as hide the app bar.
            assertEquals(on, (page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            assertEquals("https://news.example.org/a", loadedUrl(page));
        }
    }

    @Test
    public void aboutReloadShowsTheErrorWhenTheServerCannotBeReached() throws Exception {
        AboutActivity_ about = openAboutFromMain();
        // Points the API at port 1 of the loopback address after About is open, so that only the
        // reload meets the unreachable server.
        Mnode20Application.getConfig().updateConfig("http://127.0.0.1:1", null, null);
        about.findViewById(R.id.reloadDataButton).performClick();
        assertEquals(app.getString(R.string.error_title), waitForAlert().getTitle().toString());
    }
}
