package de.velmevel.plakaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import de.velmevel.app.context.AppContextImpl;
import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.activity.OnBoardingActivity_;
import de.velmevel.plakaat.activity.SplashScreen_;
import de.velmevel.plakaat.service.GCMRegistrationService_;
import de.velmevel.plakaat.service.RunningActivityTrackerSingleton_;
import de.velmevel.plakaat.service2.UserService;

import java.util.concurrent.ThreadPoolExecutor;

import org.androidannotations.api.BackgroundExecutor;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** App start, splash and sign-in, and push registration: from the manifest's Application and LAUNCHER. */
public class AppStartTest extends AppTest {

    private static String openedScreen() throws Exception {
        // nextStarted waits up to 10 s for a started activity and removes it from the queue.
        return nextStarted().getComponent().getClassName();
    }

    private boolean pushRegistrationStarted() {
        // Only the first pending service counts: the check is true when that one is
        // GCMRegistrationService_, false when none was started.
        Intent service = shadowOf(app).getNextStartedService();
        return service != null && GCMRegistrationService_.class.getName().equals(service.getComponent().getClassName());
    }

    @Test
    public void appStartSetsUpLoggingConfigDatabaseEventBusPicassoAnalyticsAndActivityTracker() throws Exception {
        assertTrue(app instanceof Mnode20Application_);
        assertFalse(Mnode20Application.release);
        assertTrue(Logger.isDebugEnabled());
        assertSame(app, AppContextImpl.getInstance().getContext());
        assertEquals("1_1_0", Mnode20Application.getPrefs().getAppVersion().get());
        assertEquals(server.baseUrl() + "/plakaat/1_1/", Mnode20Application.getApiUrl());
        assertTrue(app.getDatabasePath("plakaat").exists());
        assertEquals(0, DaoManager.getInstance().getImageDao().queryBuilder().count());
        assertTrue(EventBus.getDefault().isRegistered(app));
        // Equal results from two calls show that getPicasso builds one instance and keeps it.
        assertSame(Mnode20Application.getPicasso(), Mnode20Application.getPicasso());
        // Analytics is checked through the log line of its startup event.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("trackEvent: APPLICATION_STARTUP")));

        ActivityController<SplashScreen_> splash = launchSplash();
        assertSame(splash.get(), RunningActivityTrackerSingleton_.getInstance_(app).getRunningActivity());
        // After pause the tracker holds no activity, so it tracks only the resumed one.
        splash.pause();
        assertNull(RunningActivityTrackerSingleton_.getInstance_(app).getRunningActivity());
    }

    @Test
    public void freshInstallRegistersTheDeviceAndOpensOnboarding() throws Exception {
        ActivityController<SplashScreen_> splash = launchSplash();

        assertEquals("1_1_0", ((TextView) splash.get().findViewById(R.id.versionTv)).getText().toString());
        // launchSplash returns once the splash is finishing, and by then the sign-in has ended.
        assertTrue(UserService.getInstance(app).isLoggedIn());
        assertTrue(pushRegistrationStarted());
        assertEquals(OnBoardingActivity_.class.getName(), openedScreen());
    }

    @Test
    public void deviceKnownToTheServerLogsInWhenRegisteringIsRefused() throws Exception {
        launch();
        String token = UserService.getInstance(app).getToken();
        DaoManager.getInstance().deleteDatabase();
        // Drops the first start's registration service, so that the check below sees only the
        // second start's.
        shadowOf(app).clearStartedServices();

        launchSplash();

        // An unchanged token shows that the app logged in the known device rather than creating a
        // new one.
        assertEquals(token, UserService.getInstance(app).getToken());
        assertTrue(pushRegistrationStarted());
        assertEquals(OnBoardingActivity_.class.getName(), openedScreen());
    }

    @Test
    public void unreachableServerStillOpensOnboardingWithoutPushRegistration() throws Exception {
        // With the server down, the splash must still finish and open onboarding.
        server.stop();
        launchSplash();

        assertFalse(UserService.getInstance(app).isLoggedIn());
        assertFalse(pushRegistrationStarted());
        assertEquals(OnBoardingActivity_.class.getName(), openedScreen());
    }

    @Test
    public void pushTokenFromInstanceIdReachesTheServerThroughUpdateProfile() throws Exception {
        launch();
        // As the fresh-install test shows, the launch leaves the registration service as the next
        // started one; handleIntent runs it on this thread.
        Intent registration = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GCMRegistrationService_.class, registration).create().handleIntent();

        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        waitFor(() -> token.equals(server.deviceToken(Mnode20Application.getCurrentUserId()))
                && ((ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR).getActiveCount() == 0);
    }
}
