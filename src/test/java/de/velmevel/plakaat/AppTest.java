package de.velmevel.plakaat;

import static org.junit.Assert.fail;

import de.velmevel.plakaat.stub.ApiStubServer;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the app's job tests: Robolectric creates the manifest's Application; the REST stand-in runs on
 * 127.0.0.1 and the app's base-URL setting points at it. The app's singletons live as long as the process,
 * which on a device is one Application; between tests they are cleared so that each test starts afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final String[][] SINGLETONS = {
            {"de.velmevel.app.context.persistence.DaoManager", "instance"},
            {"de.velmevel.app.context.AppContextImpl", "instance"},
            {"de.velmevel.app.context.data.prefs.PreferenceStore", "instance"},
            {"de.velmevel.plakaat.ApiConfigHolder", "instance"},
            {"de.velmevel.plakaat.Mnode20Application", "picasso"},
            {"de.velmevel.plakaat.service2.AsyncImageRecognitionService", "instance"},
            {"de.velmevel.plakaat.service2.ContentRequestService", "instance"},
            {"de.velmevel.plakaat.service2.BookmarkService", "instance"},
            {"de.velmevel.plakaat.service2.UserService", "instance"},
            {"de.velmevel.plakaat.service.AppAnalyticsTracker_", "instance_"},
            {"de.velmevel.plakaat.service.RunningActivityTrackerSingleton_", "instance_"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
    };

    protected ApiStubServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiStubServer.start(0);
        Mnode20Application.getConfig().updateConfig(server.baseUrl(), null, null);
    }

    @After
    public void stopServerAndClearSingletons() throws Exception {
        server.stop();
        clearSingletons();
    }

    /** Library tests that ran before in the same sandbox may have left some behind, EventBus's default instance too. */
    @BeforeClass
    public static void clearSingletons() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper while background requests go on, until the condition holds (10 s at most). */
    public static void waitFor(Condition condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.holds()) return;
        }
        fail("condition not reached in 10 s");
    }
}
