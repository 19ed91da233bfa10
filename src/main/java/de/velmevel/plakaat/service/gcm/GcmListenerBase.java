/*
 * Turns each push command into an action. Commands that display something go through
 * showNotification, which matches the payload's "tt" token against requestManager's stored
 * notifications. The other commands refresh bookmarks, change config or login state, switch logger
 * levels, start a screen or end the process. Once a notification matches,
 * runningActivityTrackerSingleton decides between an EventBus GcmEvent and a system notification
 * from showAppInBackgroundNotification, whose tap target comes from targetIntent and linkIntent.
 * Every intent built here carries FLAG_ACTIVITY_NEW_TASK, which Android requires for startActivity
 * from a context that is not an activity.
 */
package de.velmevel.plakaat.service.gcm;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import de.velmevel.logging.Logger;
import de.velmevel.plakaat.ImageUtils;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.activity.MainActivity_;
import de.velmevel.plakaat.activity.WebViewActivity_;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.Notification;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.UserContentRequestParams;
import de.velmevel.plakaat.net.UserRequestParams;
import de.velmevel.plakaat.net.dto.Dtos;
import de.velmevel.plakaat.service.RunningActivityTracker;
import de.velmevel.plakaat.service2.BookmarkService;
import de.velmevel.plakaat.service2.UserService;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * What each push command does. A push that carries a notification (its json "tt" names a stored
 * notification) is shown as the in-app banner while a screen of the app is in front, and as a
 * system notification otherwise.
 */
public abstract class GcmListenerBase extends GcmCommandListener {

    /**
     * One id serves both the channel created on API 26 and later and each builder, so creating the
     * channel on every notification does not add a second channel.
     */
    static final String CHANNEL_ID = "push";

    /**
     * This class reads the tracker but never assigns it, so it must be set before a display
     * command reaches showNotification, or that call throws NullPointerException.
     */
    RunningActivityTracker runningActivityTrackerSingleton;

    /**
     * Posted on the default EventBus for the banner of the screen in front.
     */
    public static class GcmEvent {
        /**
         * The stored notification whose token matched the push; subscribers on the default bus
         * read it through getNotification.
         */
        final Notification notification;

        public GcmEvent(Notification notification) {
            this.notification = notification;
        }

        public Notification getNotification() {
            return notification;
        }

        @Override
        public String toString() {
            return "GcmEvent{notification=" + notification + "}";
        }
    }

    /**
     * The parsed image is not used here or in the three display commands below; what the
     * notification opens comes only from the stored notification that the json's "tt" names.
     */
    @Override
    void onShowUserImage(String cmd, String alert, String alertTitle, String sound, Image userImage, JSONObject json) {
        showNotification(cmd, alert, alertTitle, sound, json);
    }

    @Override
    void onShowUserContent(String cmd, String alert, String alertTitle, String sound, UserContent userContent, JSONObject json) {
        showNotification(cmd, alert, alertTitle, sound, json);
    }

    @Override
    void onUserContentsUpdated(String cmd, String alert, String alertTitle, String sound, List<UserContent> userContents, JSONObject json) {
        showNotification(cmd, alert, alertTitle, sound, json);
    }

    @Override
    void onShowMessage(String cmd, String alert, String alertTitle, String sound, JSONObject json) {
        showNotification(cmd, alert, alertTitle, sound, json);
    }

    /**
     * Asking first means showing the notification and opening the link on its tap; otherwise the
     * link opens at once.
     */
    @Override
    void onShowLink(String cmd, String alert, String alertTitle, String sound, String link, Boolean linkInSystemBrowser,
                    Boolean linkAskUserBeforeOpen, Boolean fullscreen, JSONObject json) {
        // Boolean.TRUE.equals treats a missing flag as false, so a push without
        // linkAskUserBeforeOpen opens the link at once without asking.
        if (Boolean.TRUE.equals(linkAskUserBeforeOpen)) {
            showNotification(cmd, alert, alertTitle, sound, json);
        } else {
            // This intent goes straight to startActivity, so unlike a tapped notification it
            // carries no notificationTrackableToken extra.
            startActivity(linkIntent(link, linkInSystemBrowser, fullscreen));
        }
    }

    @Override
    void onRefresh(String cmd, String alert, String alertTitle, String sound, Boolean sendRefreshEvents, Boolean resetSince, JSONObject json) {
        BookmarkService contentService = BookmarkService.getInstance(this);
        // The reset runs before either refresh call, so the request that follows is made after it.
        if (Boolean.TRUE.equals(resetSince)) {
            contentService.resetSince();
        }
        // A single listener, tagged "onRefresh" and given this class's log, serves both branches;
        // nothing else here uses the refresh result.
        IRequestListener<Dtos.RefreshResult> listener = new IRequestListener.RequestListener<>("onRefresh", log);
        // forceRefresh runs only when sendRefreshEvents is exactly TRUE; null and FALSE both take
        // fetchRefresh.
        if (Boolean.TRUE.equals(sendRefreshEvents)) {
            contentService.forceRefresh(UserContentRequestParams.GetRefreshParams.create(), listener);
        } else {
            contentService.fetchRefresh(UserContentRequestParams.GetRefreshParams.create(), listener);
        }
    }

    @Override
    void onUpdateConfig(String cmd, String alert, String alertTitle, String sound, String baseUrl, String apiversion, String apiUrlPrefix, JSONObject json) {
        // The three values are passed on exactly as the push delivered them, nulls included.
        Mnode20Application.getConfig().updateConfig(baseUrl, apiversion, apiUrlPrefix);
    }

    @Override
    void onLogin(String cmd, String alert, String alertTitle, String sound, String emailOrPhoneOrDeviceId, String password, JSONObject json) {
        // The credentials come from the push itself, and the outcome reaches only the "onLogin"
        // request listener.
        UserService.getInstance(this).login(UserRequestParams.LoginParams.create(emailOrPhoneOrDeviceId, password),
                new IRequestListener.RequestListener<User>("onLogin", log));
    }

    @Override
    void onSetDeviceId(String cmd, String alert, String alertTitle, String sound, String deviceId, JSONObject json) {
        Mnode20Application.updateUserId(deviceId);
    }

    @Override
    void onLogout(String cmd, String alert, String alertTitle, String sound, JSONObject json) {
        UserService.getInstance(this).logout(UserRequestParams.LogoutParams.create(),
                new IRequestListener.RequestListener<Boolean>("onLogout", log));
    }

    @Override
    void onPing(String cmd, String alert, String alertTitle, String sound, JSONObject json) {
        log.info("onPing: " + json);
    }

    @Override
    void onToggleRemoteConsole(String cmd, String alert, String alertTitle, String sound, Boolean enable, JSONObject json) {
        // In this toggle and the two below, a null enable counts as false, so a push without the
        // flag switches the setting off rather than leaving it as it was.
        Logger.remote = Boolean.TRUE.equals(enable);
    }

    @Override
    void onToggleInfo(String cmd, String alert, String alertTitle, String sound, Boolean enable, JSONObject json) {
        Logger.setInfoEnabled(Boolean.TRUE.equals(enable));
    }

    @Override
    void onToggleDebug(String cmd, String alert, String alertTitle, String sound, Boolean enable, JSONObject json) {
        Logger.setDebugEnabled(Boolean.TRUE.equals(enable));
    }

    /**
     * The app has no scriptable manager, so the command is only logged.
     */
    @Override
    void onToggleScriptableManager(String cmd, String alert, String alertTitle, String sound, Boolean enable, String eval, JSONObject json) {
        log.fatal("onToggleScriptableManager: no scriptable manager. enable: " + enable + " eval: " + eval);
    }

    @Override
    void onStartActivity(String cmd, String alert, String alertTitle, String sound, String activityName, JSONObject json) {
        try {
            // activityName must be a fully qualified class name. An unknown name is rethrown as
            // IllegalArgumentException, with the ClassNotFoundException as its cause.
            startActivity(new Intent(this, Class.forName(activityName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("unknown activity: " + activityName, e);
        }
    }

    @Override
    void onStartMainActivity(String cmd, String alert, String alertTitle, String sound, JSONObject json) {
        startActivity(MainActivity_.intentBuilder(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).get());
    }

    @Override
    void onSystemExit(String cmd, String alert, String alertTitle, String sound, JSONObject json) {
        // The process ends at once, so nothing after this command runs and any pending work in the
        // process is lost.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Finds the stored notification named by the json's "tt"; a push without one shows nothing.
     */
    void showNotification(String cmd, String alert, String alertTitle, String sound, JSONObject json) {
        // A null json gives a null token, and then no stored notification can match below.
        String trackableToken = json == null ? null : json.optString("tt", null);
        Notification notification = null;
        // The loop does not stop at the first match, so if two stored notifications share a token,
        // the last one in the list wins.
        for (Notification stored : requestManager.getNotifications()) {
            if (trackableToken != null && trackableToken.equals(stored.getTrackableToken())) {
                notification = stored;
            }
        }
        if (notification == null) {
            log.fatal("showNotification: no stored notification for tt: " + trackableToken);
        } else if (runningActivityTrackerSingleton.getRunningActivity() != null) {
            EventBus.getDefault().post(new GcmEvent(notification));
        } else {
            // Any non-null sound turns on the default sound; the sound's own value is never used.
            showAppInBackgroundNotification(cmd, alert, alertTitle, sound != null, notification, targetIntent(notification));
        }
    }

    public void showAppInBackgroundNotification(String cmd, String alert, String alertTitle, boolean defaultSound,
                                                Notification notification, Intent resultIntent) {
        android.app.NotificationManager manager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 on, a notification posted to a channel that does not exist is not shown, so
        // the channel is created before the builder uses CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.new_notification_icon)
                .setContentTitle(alertTitle != null ? alertTitle : getString(R.string.app_name))
                .setContentText(alert)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, String.valueOf(notification.getTrackableToken()).hashCode(), resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (defaultSound) {
            builder.setDefaults(android.app.Notification.DEFAULT_SOUND);
        }
        // Posting with the token as tag and id 0 means a second push for the same token replaces
        // the shown notification rather than adding another.
        manager.notify(notification.getTrackableToken(), 0, builder.build());
    }

    /**
     * The screen a tap on the notification opens, as NotificationClickHandler chooses it, with the
     * token that makes that screen report CLICKED.
     */
    Intent targetIntent(Notification notification) {
        Image image = notification.getImageOrNull();
        Map<?, ?> json = notification.getCustomMsgJson();
        Intent intent;
        // A link is used only when a ShowLink notification has no image and its custom json holds
        // a link. An image always wins, and an image-less notification of any other kind opens the
        // main screen.
        if (image == null && "ShowLink".equals(notification.getName()) && json.get("link") != null) {
            // The casts expect a String and two Booleans under these keys. A missing Boolean
            // arrives as null, which linkIntent treats as false.
            intent = linkIntent((String) json.get("link"), (Boolean) json.get("linkInSystemBrowser"), (Boolean) json.get("fullscreen"));
        } else if (image == null) {
            intent = MainActivity_.intentBuilder(this).get();
        } else {
            intent = ImageUtils.screenFor(this, image).get();
        }
        // The token extra is added to whichever intent was chosen, including an ACTION_VIEW
        // intent, where it goes to the system's viewer rather than to a screen of the app.
        return intent.putExtra("notificationTrackableToken", notification.getTrackableToken())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    Intent linkIntent(String link, Boolean linkInSystemBrowser, Boolean fullscreen) {
        // Only an explicit TRUE hands the link to the system's viewer. Null or FALSE opens it in
        // WebViewActivity, where fullscreen likewise defaults to false.
        if (Boolean.TRUE.equals(linkInSystemBrowser)) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return WebViewActivity_.intentBuilder(this).url(link).fullscreen(Boolean.TRUE.equals(fullscreen))
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK).get();
    }
}
