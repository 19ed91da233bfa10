/*
 * Wraps a push-message listener service so that each command callback can write one debug line
 * with all of its arguments before the inherited handling runs. GcmListenerBase defines the
 * handling. This subclass only adds logging and gives the base class its collaborators. onCreate
 * fills the inherited requestManager and runningActivityTrackerSingleton fields, then hands
 * control to the base lifecycle. Every other method logs when log.debugOn is set and passes its
 * arguments to the same-named super method unchanged. Arguments named OrNull, plus the parsed
 * payload, may arrive as null; String.format prints those as "null".
 */
package de.velmevel.plakaat.service.gcm;

import android.content.Intent;

import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.Notification;
import de.velmevel.plakaat.domain.UserContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared final, so no further subclass can override these wrappers. Most overridden methods have
 * package-private access, so they only resolve because this class shares GcmListenerBase's
 * package.
 */
public final class GCMListenerService_
    extends GcmListenerBase
{


    // Injects the service dependencies; must run before super.onCreate().
    @SuppressWarnings("all")
    private void initServices() {
        // Assigns a field inherited from the base class, since none is declared here. The service
        // itself is passed as the Android Context.
        requestManager = de.velmevel.plakaat.service2.ContentRequestService.getInstance(this);
        // Obtains the tracker through its getInstance_ accessor, using the service as Context, and
        // stores it in the second inherited field.
        runningActivityTrackerSingleton = de.velmevel.plakaat.service.RunningActivityTrackerSingleton_.getInstance_(this);
    }

    /**
     * Every override in this class follows one pattern. When log.debugOn is true, one line is
     * logged and then super is called exactly once; when it is false, only super is called. Both
     * branches must keep the super call, or the message is silently dropped in one logging mode.
     */
    @Override
    void onShowUserImage(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, Image image, JSONObject jsonOrNull) {
        // String.format runs only inside this branch, so the toString of the image and the JSON
        // payload costs nothing when debug is off. The log label is "showUserImageUpdate", not the
        // method name, so log searches must use that label.
        if (log.debugOn) {
            log.debug(String.format("showUserImageUpdate: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, image = %s, jsonOrNull = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, image, jsonOrNull));
            super.onShowUserImage(cmd, alertOrNull, alertTitleOrNull, soundOrNull, image, jsonOrNull);
        } else {
            super.onShowUserImage(cmd, alertOrNull, alertTitleOrNull, soundOrNull, image, jsonOrNull);
        }
    }

    /**
     * Receives an already-parsed UserContent alongside the raw jsonOrNull payload, and logs both.
     * It is labelled "userContentShow" in the log, which differs from the handler labelled
     * "handleNotification_userContentShow" further down.
     */
    @Override
    void onShowUserContent(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, UserContent userContent, JSONObject jsonOrNull) {
        if (log.debugOn) {
            log.debug(String.format("userContentShow: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, userContent = %s, jsonOrNull = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, userContent, jsonOrNull));
            super.onShowUserContent(cmd, alertOrNull, alertTitleOrNull, soundOrNull, userContent, jsonOrNull);
        } else {
            super.onShowUserContent(cmd, alertOrNull, alertTitleOrNull, soundOrNull, userContent, jsonOrNull);
        }
    }

    /**
     * The debug line is written before super runs. If the base handler throws JSONException, the
     * line still exists and the exception propagates to the caller unchanged. firstInvocation is
     * forwarded as received.
     */
    @Override
    void handleLogin(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) throws JSONException {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_login: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
             super.handleLogin(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
             super.handleLogin(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

    /**
     * The only public wrapper besides onCreate. It takes a boolean defaultSound instead of a sound
     * name, plus the Intent to attach, and %s formats that Intent through its toString.
     */
    @Override
    public void showAppInBackgroundNotification(String cmd, String alertOrNull, String alertTitleOrNull, boolean defaultSound, de.velmevel.plakaat.domain.Notification notification, Intent resultIntent) {
        if (log.debugOn) {
            log.debug(String.format("showAppInBackgroundNotification: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, defaultSound = %s, notification = %s, resultIntent = %s", cmd, alertOrNull, alertTitleOrNull, defaultSound, notification, resultIntent));
            super.showAppInBackgroundNotification(cmd, alertOrNull, alertTitleOrNull, defaultSound, notification, resultIntent);
        } else {
            super.showAppInBackgroundNotification(cmd, alertOrNull, alertTitleOrNull, defaultSound, notification, resultIntent);
        }
    }

    /**
     * Takes just the payload and a state string, so its log line has two fields, for example
     * "updateNotificationState: jsonOrNull = null, state = X" when no payload is present.
     */
    @Override
    void updateNotificationState(JSONObject jsonOrNull, String state) {
        if (log.debugOn) {
            log.debug(String.format("updateNotificationState: jsonOrNull = %s, state = %s", jsonOrNull, state));
            super.updateNotificationState(jsonOrNull, state);
        } else {
            super.updateNotificationState(jsonOrNull, state);
        }
    }

    @Override
    void handleSetDeviceId(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) throws JSONException {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_setDeviceId: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
            super.handleSetDeviceId(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
            super.handleSetDeviceId(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

    /**
     * Has no throws clause, so the base handleLogout it calls cannot declare the checked
     * JSONException either.
     */
    @Override
    void handleLogout(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_logout: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
            super.handleLogout(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
            super.handleLogout(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

    /**
     * Unlike the handle methods, this callback has no firstInvocation flag, so its log line ends
     * with the payload. An example is "show_message: cmd = c, alertOrNull = null, alertTitleOrNull
     * = null, soundOrNull = null, jsonOrNull = null".
     */
    @Override
    void onShowMessage(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull) {
        if (log.debugOn) {
            log.debug(String.format("show_message: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull));
            super.onShowMessage(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull);
        } else {
            super.onShowMessage(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull);
        }
    }

    /**
     * With cmd "ping", every OrNull argument null and firstInvocation true, the line reads
     * "handleNotification_ping: cmd = ping, alertOrNull = null, alertTitleOrNull = null,
     * soundOrNull = null, jsonOrNull = null, firstInvocation = true".
     */
    @Override
    void handlePing(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_ping: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
            super.handlePing(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
            super.handlePing(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

    /**
     * Receives only raw JSON, while onShowUserContent above receives a parsed UserContent. Each
     * wrapper logs its own arguments, so both lines appear when the base class calls one from the
     * other with debug on.
     */
    @Override
    void handleUserContentShow(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) throws JSONException {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_userContentShow: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
            super.handleUserContentShow(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
            super.handleUserContentShow(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

    /**
     * Same shape as onShowMessage but with firstInvocation added. It declares no JSONException, so
     * the payload is forwarded without any checked parse failure surfacing here.
     */
    @Override
    void handleShowMessage(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_show_message: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
            super.handleShowMessage(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
            super.handleShowMessage(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

    /**
     * Forwards the link command's payload untouched. Any JSONException from reading it is raised
     * by the base handler, after this wrapper has already logged.
     */
    @Override
    void handleShowLink(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) throws JSONException {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_show_link: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
            super.handleShowLink(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
            super.handleShowLink(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

    /**
     * The method name says UserContentsUpdated, but the log label is
     * "handleNotification_userContentUpdated", singular.
     */
    @Override
    void handleUserContentsUpdated(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) throws JSONException {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_userContentUpdated: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
            super.handleUserContentsUpdated(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
            super.handleUserContentsUpdated(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

    /**
     * Raw-JSON counterpart of onShowUserImage. Its label,
     * "handleNotification_showUserImageUpdate", shares a suffix with that wrapper's
     * "showUserImageUpdate", so a plain substring search can match both.
     */
    @Override
    void handleShowUserImageUpdated(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) throws JSONException {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_showUserImageUpdate: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
            super.handleShowUserImageUpdated(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
            super.handleShowUserImageUpdated(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

    /**
     * Logs and delegates the configuration command. jsonOrNull is printed through
     * JSONObject.toString, which renders the whole payload on one line.
     */
    @Override
    void handleUpdateConfig(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) throws JSONException {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_updateConfig: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
            super.handleUpdateConfig(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
            super.handleUpdateConfig(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

    /**
     * Wraps the refresh command in the same way; both branches call super exactly once with the
     * original arguments.
     */
    @Override
    void handleRefresh(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) throws JSONException {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_refresh: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
            super.handleRefresh(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
            super.handleRefresh(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

    @Override
    void handleToogleRemoteConsole(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) throws JSONException {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_toogleRemoteConsole: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
            super.handleToogleRemoteConsole(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
            super.handleToogleRemoteConsole(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

    /**
     * Delegates the info toggle. The debug flag is read once per call, before any logging, so one
     * call never mixes the two branches.
     */
    @Override
    void handleToogleInfo(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) throws JSONException {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_toogleInfo: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
            super.handleToogleInfo(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
            super.handleToogleInfo(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

    /**
     * Forwards the debug toggle. log.debugOn is tested on entry, so if the base handler changes
     * it, the new value applies from the next message on.
     */
    @Override
    void handleToogleDebug(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) throws JSONException {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_toogleDebug: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
            super.handleToogleDebug(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
            super.handleToogleDebug(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

    /**
     * Declares no checked exception. The debug line is written before the base handler is entered,
     * so the log shows the command arriving whatever the handler does next.
     */
    @Override
    void handleSystemExit(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_systemExit: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
            super.handleSystemExit(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
            super.handleSystemExit(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

    /**
     * The only override that adds behaviour beyond logging. It performs no logging and delegates
     * to the base lifecycle after the injection step.
     */
    @Override
    public void onCreate() {
        initServices();
        super.onCreate();
    }

    /**
     * Logged as "handleNotification_startMainActivty", with that spelling, so log searches must
     * use the label exactly as written.
     */
    @Override
    void handleStartMainActivity(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_startMainActivty: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
            super.handleStartMainActivity(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
            super.handleStartMainActivity(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

    /**
     * Unlike handleStartMainActivity, this one declares JSONException, which propagates from
     * super. Its label is "handleNotification_startActivty".
     */
    @Override
    void handleStartActivity(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) throws JSONException {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_startActivty: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
            super.handleStartActivity(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
            super.handleStartActivity(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

    /**
     * Its log label is spelled "toogleScripableManager", not the method name's
     * "ToogleScriptableManager". The arguments are forwarded unchanged in both branches, as in
     * every other wrapper.
     */
    @Override
    void handleToogleScriptableManager(String cmd, String alertOrNull, String alertTitleOrNull, String soundOrNull, JSONObject jsonOrNull, boolean firstInvocation) throws JSONException {
        if (log.debugOn) {
            log.debug(String.format("handleNotification_toogleScripableManager: cmd = %s, alertOrNull = %s, alertTitleOrNull = %s, soundOrNull = %s, jsonOrNull = %s, firstInvocation = %s", cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation));
            super.handleToogleScriptableManager(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        } else {
            super.handleToogleScriptableManager(cmd, alertOrNull, alertTitleOrNull, soundOrNull, jsonOrNull, firstInvocation);
        }
    }

}
