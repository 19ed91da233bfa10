/*
 * The application class holds the services that Mnode20Application_ assigns before onCreate and
 * exposes them through static accessors that read them via getInstance2(). onCreate prepares the
 * repository, installs the default EventBus and subscribes this object to DAO update events. On
 * those events it deletes a Content once an image or user content no longer links to it. Further
 * static helpers build API URLs from the shared ApiConfig, keep the stored user ID, post loading
 * events and lazily create one Picasso instance.
 */
package de.velmevel.plakaat;

import android.net.Uri;

import com.squareup.picasso.Picasso;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.impl.InitializingRepository;
import de.velmevel.plakaat.activity.BaseActivity;
import de.velmevel.plakaat.adapter.AppPreferences;
import de.velmevel.plakaat.adapter.UserManager;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.fragment.PlakaatFragment;
import de.velmevel.plakaat.net.DefaultAuthedRequestFactory_;
import de.velmevel.plakaat.net.DefaultRequestFactory_;
import de.velmevel.plakaat.service.AnalyticsTracker;
import de.velmevel.plakaat.service.RunningActivityTracker;

import java.util.UUID;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Mnode20Application
    extends de.velmevel.app.BaseApplication {

    UserManager injector;

    RunningActivityTracker serviceInjector;

    static Picasso picasso;

    /**
     * getPrefs, getApiUrl and getAppVersion dereference this field, so they work only after the
     * subclass has assigned it.
     */
    ApiConfig config;

    AnalyticsTracker analytics;

    public static String buildUrl(final String path, final String argsStr,
                                  final boolean isAuthedUrl, final boolean includeClientVersion) {
        String url = getApiUrl() + path + "?" + argsStr;
        return (isAuthedUrl ? DefaultAuthedRequestFactory_.getInstance_(getAppContext())
            : DefaultRequestFactory_.getInstance_(getAppContext()))
            .appendDefaultUrlVariables(url, includeClientVersion);
    }

    public static void addActivityListener(BaseActivity activity) {
        Mnode20Application.getAnalytics().trackActivityScreen(activity);
    }

    public static void addFragmentListener(PlakaatFragment fragment) {
        Mnode20Application.getAnalytics().trackFragmentScreen(fragment);
    }

    void injectServices() {
        serviceInjector.register(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((InitializingRepository) InitializingRepository.getInstance()).ensureInitialized();
        // installDefaultEventBus has to run before anything calls EventBus.getDefault(), because
        // EventBus refuses to install once a default exists. Subscriber exceptions and events
        // without subscribers are neither logged nor posted as events.
        EventBus.builder()
            .logSubscriberExceptions(false)
            .logNoSubscriberMessages(false)
            .sendSubscriberExceptionEvent(false)
            .installDefaultEventBus();
        // Registering subscribes the two @Subscribe methods below, which run on the main thread.
        EventBus.getDefault().register(this);
        Mnode20Application.getAnalytics().trackEvent(AnalyticsTracker.TrackEvent.APPLICATION_STARTUP);
        logger.fatal("onCreate: RELEASE: " + release);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserContentUpdated(DaoManager.UserContentUpdatedEvent event) {
        if (logger.debugOn) {
            logger.debug("onEventUserContentUpdated(" + event.getClass() + ") " + event);
        }
        UserContent domain = event.getDomain();

        // When the user content no longer links to a Content, the Content the event recorded for
        // the content property is deleted. If nothing is recorded, nothing happens.
        if (domain.getContent() == null) {
            Content relatedContent = (Content) event.getChangedProperties().get(domain.getContentProperty().getName());
            if (relatedContent != null) {
                DaoManager.getInstance().delete(relatedContent);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventImageUpdated(DaoManager.ImageUpdatedEvent event) {
        if (logger.debugOn) {
            logger.debug("onEventImageUpdated(" + event.getClass() + ") " + event);
        }
        Image domain = event.getDomain();
        // Same rule for images: a cleared content link deletes the recorded Content.
        if (domain.getContent() == null) {
            Content relatedContent = (Content) event.getChangedProperties().get(domain.getContentProperty().getName());
            if (relatedContent != null) {
                DaoManager.getInstance().delete(relatedContent);
            }
        }
    }

    public static void showLoading(String caller) {
        EventBus.getDefault().post(new BaseActivity.ProgressEvent(false));
    }

    public static void hideLoading(String caller) {
        EventBus.getDefault().post(new BaseActivity.ProgressEvent(true));
    }

    public static void updateUserId(String userId) {
        // Nothing happens before preferences exist. A user ID that is null or equal to the Android
        // ID removes any stored ID, so getCurrentUserId then falls back to the Android ID.
        if (getPrefs() != null) {
            if (userId != null && !userId.equals(getAndroidId())) {
                getPrefs().getDeviceId().put(userId);
            } else if (getPrefs().getDeviceId().exists()) {
                getPrefs().getDeviceId().remove();
            }
        }
    }

    public static Mnode20Application getInstance2() {
        return (Mnode20Application) Mnode20Application.getInstance();
    }

    public static String generateUuid() {
        return "" + UUID.randomUUID();
    }

    public static String getCurrentUserId() {
        // Falls back to the Android ID when preferences are missing or hold no device ID.
        return getPrefs() == null || !getPrefs().getDeviceId().exists() ? getAndroidId()
            : getPrefs().getDeviceId().get();
    }

    public static AppPreferences getPrefs() {
        return getInstance2().config.getPrefs();
    }

    public static ApiConfig getConfig() {
        return getInstance2().config;
    }

    public static String getApiUrl() {
        return getConfig().getApiUrl();
    }

    public static String getAppVersion() {
        return getConfig().getAppVersion();
    }

    public static Picasso getPicasso() {
        // Built once on first use and then shared. Failed loads are logged only with debug logging
        // on, and indicators and Picasso logging are enabled only outside release builds.
        if (picasso == null) {
            picasso = new Picasso.Builder(getAppContext())
                .listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picassoInstance, Uri uri, Exception exception) {
                        if (logger.debugOn) {
                            logger.fatalWithCause("Picasso$onImageLoadFailed: uri: " + uri, exception);
                        }
                    }
                })
                .indicatorsEnabled(!release)
                .loggingEnabled(!release)
                .build();
        }
        return picasso;
    }

    public static AnalyticsTracker getAnalytics() {
        return getInstance2().analytics;
    }
}
