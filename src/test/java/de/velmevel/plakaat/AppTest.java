package de.velmevel.plakaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import de.velmevel.plakaat.activity.SplashScreen_;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ImageRequestParams;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.service.gcm.GCMListenerService_;
import de.velmevel.plakaat.service2.AsyncImageRecognitionService;
import de.velmevel.plakaat.service2.UserService;
import de.velmevel.plakaat.stub.ApiStubServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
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

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ApiStubServer server;
    /** The app's background requests of this test, so that none reaches into the next one. */
    protected final ExecutorService background = Executors.newCachedThreadPool();

    @Before
    public void startServer() throws Exception {
        BackgroundExecutor.setExecutor(background);
        server = ApiStubServer.start(0);
        Mnode20Application.getConfig().updateConfig(server.baseUrl(), null, null);
    }

    @After
    public void stopServerAndClearSingletons() throws Exception {
        background.shutdown();
        background.awaitTermination(10, TimeUnit.SECONDS);
        server.stop();
        clearSingletons();
    }

    /** Before the class's first test too: library tests that ran in the same sandbox may have set them. */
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

    /** Runs the main looper with its clock moved on, so that what is timed runs (animations, Picasso's batches). */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** As waitFor, with the clock moved on by the step each round. */
    public static void waitFor(long clockStepMillis, Condition condition) throws Exception {
        waitFor(() -> {
            idle(clockStepMillis);
            return condition.holds();
        });
    }

    /** What a request's listener was handed. */
    public static class Answer<T> implements IRequestListener<T> {
        public T value;
        public ServerException serverException;
        public Throwable error;
        volatile boolean done;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(ServerException result, Throwable originalException) {
            serverException = result;
            error = originalException;
            done = true;
        }
    }

    public interface Request<T> {
        void send(Answer<T> answer) throws Exception;
    }

    /** Sends the request and runs the UI thread, its clock moved on by the step each round, until the listener is called. */
    public static <T> Answer<T> await(long clockStepMillis, Request<T> request) throws Exception {
        final Answer<T> answer = new Answer<>();
        request.send(answer);
        waitFor(clockStepMillis, () -> answer.done);
        return answer;
    }

    /** Sends the request and runs the UI thread until the listener is called. */
    public static <T> Answer<T> await(Request<T> request) throws Exception {
        return await(0, request);
    }

    /** Opens the manifest's LAUNCHER activity, the splash, and runs it until it has signed the device in (or failed to) and finished. */
    public static ActivityController<SplashScreen_> launchSplash() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(SplashScreen_.class.getName(), launcher.getComponent().getClassName());
        ActivityController<SplashScreen_> splash = Robolectric.buildActivity(SplashScreen_.class, launcher).setup();
        waitFor(() -> splash.get().isFinishing());
        return splash;
    }

    /** Starts the app from its launcher; answers the screen that the splash opened. */
    public static Intent launch() throws Exception {
        launchSplash();
        return nextStarted();
    }

    /** Waits for the next activity that the app starts, and takes it from the started ones. */
    public static Intent nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The device signs in as the app's start does it. */
    public static User signIn() throws Exception {
        UserService users = UserService.getInstance(RuntimeEnvironment.getApplication());
        User user = await(users::loadUser).value;
        assertTrue(users.isLoggedIn());
        return user;
    }

    /** Sends the photo for recognition through the app's image service, as its screens send one; answers the image that the server made of it. */
    public static Image recognize(ImageRequestParams.RecognizeImageViaImageParams photo) throws Exception {
        Answer<List<Image>> answer = await(a -> AsyncImageRecognitionService.getInstance(RuntimeEnvironment.getApplication())
                .recognizeImageViaImage(photo, a));
        assertNotNull(String.valueOf(answer.error), answer.value);
        return answer.value.get(0);
    }

    public static Image recognize(byte[] jpeg) throws Exception {
        return recognize(ImageRequestParams.RecognizeImageViaImageParams.create(jpeg));
    }

    /** A photo of no poster: a blank JPEG. */
    public static byte[] unknownJpeg() {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        return photo.toByteArray();
    }

    /**
     * A push as Google Cloud Messaging delivers it: GCMListenerService_ starts with the push Bundle as its Intent's
     * extras; its alert is the one of the stand-in's notification for a recognized poster.
     */
    public static void push(String cmd, String json) {
        Bundle data = new Bundle();
        data.putString("cmd", cmd);
        data.putString("json", json);
        data.putString("alert", "Harbour Lights");
        data.putString("alertTitle", "Poster recognized");
        Robolectric.buildService(GCMListenerService_.class, new Intent().putExtras(data)).create().startCommand(0, 1);
    }

    /** Waits for an alert other than the loading dialog (a ProgressDialog, an AlertDialog too) and answers it. */
    public static ShadowAlertDialog waitForAlert() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The page that the screen's web view loaded last. */
    public static String loadedUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The text that the view shows, or null while it is not shown. */
    public static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
