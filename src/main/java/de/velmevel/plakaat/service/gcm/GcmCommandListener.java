package de.velmevel.plakaat.service.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.view.util.ViewUtils;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.adapter.NotificationManager;
import de.velmevel.plakaat.service2.BookmarkService;
import de.velmevel.plakaat.dao.ImageDao;
import de.velmevel.plakaat.dao.UserContentDao;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.NotificationRequestParams;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.net.UserContentRequestParams;
import de.velmevel.plakaat.net.dto.Dtos;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GcmCommandListener extends GcmListenerService {

    final Logger log = Logger.getLogger(getClass());


    NotificationManager requestManager;

    protected Long asLong(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof Long) {
            return (Long) obj;
        }
        try {
            return Long.parseLong("" + obj);
        } catch (Exception ignore) {
            return null;
        }
    }
    @Override
    public void onDeletedMessages() {
        if (log.debugOn) {
            log.debug("onDeletedMessages: enter");
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        if (log.debugOn) {
            log.debug("onMessageSent: msgId: "+msgId);
        }
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {

        if (log.debugOn) {
            log.debug("onMessageReceived: from: "+from+" data: "+ViewUtils.bundleToString(data));
        }
        String cmd = data.getString("cmd");
        if (cmd == null) {
            log.fatal("onMessageReceived: !cmd. data: "+ViewUtils.bundleToString(data));
        } else {

            String jsonStr = data.getString("json");
            String sound = data.getString("sound");
            String alert = data.getString("alert");
            String alertTitle = data.getString("alertTitle");

            JSONObject json = null;
            if (jsonStr != null) {
                try {
                    json = new JSONObject(jsonStr);
                } catch(JSONException jex) {
                    if (log.debugOn) {
                        log.debugWithCause("onMessageReceived: error parsing jsonStr: "+jsonStr, jex);
                    }
                }
            }
            if (log.debugOn) {
                log.debug("onMessageReceived: data: "+ViewUtils.bundleToString(data)+
                        "\n\t cmd: "+cmd+
                        "\n\t  jsonStr: "+jsonStr+
                        "\n\t  json: "+json+
                        "\n\t  sound: "+sound+
                        "\n\t  alert: "+alert+
                        "\n\t  alertTitle: "+alertTitle
                );
            }

            try {
                handleNotification(cmd, alert, alertTitle, sound, json);
            } catch (Exception ex) {
                if (log.debugOn) {
                    log.fatalWithCause("onMessageReceived: !handleNotification: "+ViewUtils.bundleToString(data)+" ex: "+ex.getMessage(), ex);
                } else {
                    log.fatal("onMessageReceived: !handleNotification ex: "+ex.getMessage());
                }
                updateNotificationState(json, "COMPLAINT");
            }
        }
    }

    @Override
    public void onSendError(String msgId, String error) {
        if (log.debugOn) {
            log.debug("onSendError: msgId: "+msgId+" error: "+error);
        }
    }

    abstract void onShowUserImage(String cmd, String alert, String alertTitle, String sound, Image userImage, JSONObject json);

    abstract void onShowUserContent(String cmd, String alert, String alertTitle, String sound, UserContent userContent, JSONObject json);

    abstract void onRefresh(String cmd, String alert, String alertTitle, String sound, Boolean sendRefreshEvents, Boolean resetSince, JSONObject json);

    abstract void onToggleScriptableManager(String cmd, String alert, String alertTitle, String sound, Boolean enable, String eval, JSONObject json);

    abstract void onToggleRemoteConsole(String cmd, String alert, String alertTitle, String sound, Boolean enable, JSONObject json);

    abstract void onShowLink(String cmd, String alert, String alertTitle, String sound, String link, Boolean linkInSystemBrowser, Boolean linkAskUserBeforeOpen, Boolean fullscreen, JSONObject json);

    abstract void onUpdateConfig(String cmd, String alert, String alertTitle, String sound, String baseUrl, String apiversion, String apiUrlPrefix, JSONObject json) ;

    abstract void onLogin(String cmd, String alert, String alertTitle, String sound, String emailOrPhoneOrDeviceId, String password, JSONObject json) ;

    abstract void onSetDeviceId(String cmd, String alert, String alertTitle, String sound, String deviceId, JSONObject json) ;

    protected void handleNotification(String cmd, String alert, String alertTitle, String sound, JSONObject data) throws JSONException {


        if (data != null) {
            updateNotificationState(data, "DELIVERED");
        }

        if ("login".equals(cmd)) handleLogin(cmd, alert, alertTitle, sound, data, true);
        else if ("setDeviceId".equals(cmd)) handleSetDeviceId(cmd, alert, alertTitle, sound, data, true);
        else if ("logout".equals(cmd)) handleLogout(cmd, alert, alertTitle, sound, data, true);
        else if ("ping".equals(cmd)) handlePing(cmd, alert, alertTitle, sound, data, true);
        else if ("user_content_show".equals(cmd)) handleUserContentShow(cmd, alert, alertTitle, sound, data, true);
        else if ("show_message".equals(cmd)) handleShowMessage(cmd, alert, alertTitle, sound, data, true);
        else if ("show_link".equals(cmd)) handleShowLink(cmd, alert, alertTitle, sound, data, true);
        else if ("user_contents_updated".equals(cmd)) handleUserContentsUpdated(cmd, alert, alertTitle, sound, data, true);
        else if ("show_user_img_updated".equals(cmd)) handleShowUserImageUpdated(cmd, alert, alertTitle, sound, data, true);
        else if ("update_config".equals(cmd)) handleUpdateConfig(cmd, alert, alertTitle, sound, data, true);
        else if ("refresh".equals(cmd)) handleRefresh(cmd, alert, alertTitle, sound, data, true);
        else if ("toogleRemoteConsole".equals(cmd)) handleToogleRemoteConsole(cmd, alert, alertTitle, sound, data, true);
        else if ("toogleInfo".equals(cmd)) handleToogleInfo(cmd, alert, alertTitle, sound, data, true);
        else if ("toogleDebug".equals(cmd)) handleToogleDebug(cmd, alert, alertTitle, sound, data, true);
        else if ("systemExit".equals(cmd)) handleSystemExit(cmd, alert, alertTitle, sound, data, true);
        else if ("startMainActivty".equals(cmd)) handleStartMainActivity(cmd, alert, alertTitle, sound, data, true);
        else if ("startActivty".equals(cmd))  handleStartActivity(cmd, alert, alertTitle, sound, data, true);
        else if ("toogleScripableManager".equals(cmd)) handleToogleScriptableManager(cmd, alert, alertTitle, sound, data, true);
        else throw new IllegalArgumentException("unknown cmd: "+cmd);

    }

    void handleLogin(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) throws JSONException {
        String emailOrPhoneOrDeviceId = (String)data.opt("emailOrPhoneOrDeviceId");
        if (emailOrPhoneOrDeviceId == null) {
            if (log.debugOn) {
                log.debug("handleNotification_login: !emailOrPhoneOrDeviceId");
            }
        } else {
            String password = (String)data.opt("password");
            if (password == null) {
                if (log.debugOn) {
                    log.debug("handleNotification_login: !password");
                }
            } else {
                onLogin(cmd, alert, alertTitle, sound, emailOrPhoneOrDeviceId, password, data);
            }
        }
    }

    abstract void onToggleInfo(String cmd, String alert, String alertTitle, String sound, Boolean enable, JSONObject json);

    abstract void onStartActivity(String cmd, String alert, String alertTitle, String sound, String activityName, JSONObject json);

    abstract void onLogout(String cmd, String alert, String alertTitle, String sound, JSONObject json);



    void handleSetDeviceId(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) throws JSONException {
        String deviceId = (String)data.opt("deviceId");
        if (deviceId == null) {
            if (log.debugOn) {
                log.debug("handleNotification_setDeviceId: !deviceId");
            }
        } else {
            onSetDeviceId(cmd, alert, alertTitle, sound, deviceId, data);
        }
    }

    abstract void onToggleDebug(String cmd, String alert, String alertTitle, String sound, Boolean enable, JSONObject json);

    abstract void onPing(String cmd, String alert, String alertTitle, String sound, JSONObject json);

    void handleLogout(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) {
        onLogout(cmd, alert, alertTitle, sound, data);
    }

    abstract void onShowMessage(String cmd, String alert, String alertTitle, String sound, JSONObject data);

    void handlePing(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) {
        onPing(cmd, alert, alertTitle, sound, data);
    }

    abstract void onSystemExit(String cmd, String alert, String alertTitle, String sound, JSONObject data);

    void handleUserContentShow(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) throws JSONException {
        Long userContentUid = asLong(data.opt("userContentUid"));
        if (userContentUid == null) {
            if (log.debugOn) {
                log.debug("handleNotification_userContentShow: !userContentUid");
            }
        } else {
            // Refresh from the server first, then handle the notification again without refreshing
            if (outer) {
                UserContentRequestParams.GetRefreshParams getRefreshParams = UserContentRequestParams.GetRefreshParams.create();
                BookmarkService.getInstance(this).fetchRefresh(getRefreshParams, new IRequestListener() {
                    @Override
                    public void onError(ServerException overrideErrorParser, Throwable ex){
                        log.fatalWithCause("handleNotification_userContentShow$onError: Could not get GetRefresh. error: "+ex.getMessage(), log.debugOn ? ex : null);
                    }
                    @Override
                    public void onSuccess(Object refreshResult) {
                        retryAfterRefresh((Dtos.RefreshResult)refreshResult);
                    }
                    
                    public void retryAfterRefresh(Dtos.RefreshResult refreshResult) {
                        try {
                            handleUserContentShow(cmd, alert, alertTitle, sound, data, false);
                        } catch (Exception ex) {
                            onError(null, ex);
                        }
                    }
                });
            } else {
                UserContent userContent = (UserContent) DaoManager.getInstance().getUserContentDao().queryBuilder().where(UserContentDao.Properties.uid.eq(userContentUid)).unique();
                onShowUserContent(cmd, alert, alertTitle, sound, userContent, data);
            }
        }
    }

    abstract void onStartMainActivity(String cmd, String alert, String alertTitle, String sound, JSONObject data);

    void handleShowMessage(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) {
        if (outer) {
            UserContentRequestParams.GetRefreshParams getRefreshParams = UserContentRequestParams.GetRefreshParams.create();
            BookmarkService.getInstance(this).fetchRefresh(getRefreshParams, new IRequestListener() {
                @Override
                public void onError(ServerException overrideErrorParser, Throwable ex){
                    log.fatalWithCause("handleNotification_show_message$onError: Could not get GetRefresh. error: "+ex.getMessage(), log.debugOn ? ex : null);
                }
                @Override
                public void onSuccess(Object refreshResult) {
                    retryAfterRefresh((Dtos.RefreshResult)refreshResult);
                }

                public void retryAfterRefresh(Dtos.RefreshResult refreshResult) {
                    try {
                        handleShowMessage(cmd, alert, alertTitle, sound, data, false);
                    } catch (Exception ex) {
                        onError(null, ex);
                    }
                }
            });
        } else {
            onShowMessage(cmd, alert, alertTitle, sound, data);
        }
    }

    void handleShowLink(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) throws JSONException {
        String link = (String)data.opt("link");
        if (link == null) {
            if (log.debugOn) {
                log.debug("handleNotification_show_link: !link");
            }
        } else {
            Boolean linkInSystemBrowser = (Boolean)data.opt("linkInSystemBrowser");
            if (linkInSystemBrowser == null) {
                if (log.debugOn) {
                    log.debug("handleNotification_show_link: !linkInSystemBrowser");
                }
            } else {
                Boolean linkAskUserBeforeOpen = (Boolean)data.opt("linkAskUserBeforeOpen");
                if (linkAskUserBeforeOpen == null) {
                    if (log.debugOn) {
                        log.debug("handleNotification_show_link: !linkAskUserBeforeOpen");
                    }
                } else {
                    Boolean fullscreen = (Boolean)data.opt("fullscreen");
                    if (fullscreen == null) {
                        if (log.debugOn) {
                            log.debug("handleNotification_show_link: !fullscreen");
                        }
                    } else {
                        // Refresh from the server first, then handle the notification again without refreshing
                        if (outer) {
                            UserContentRequestParams.GetRefreshParams getRefreshParams = UserContentRequestParams.GetRefreshParams.create();
                            BookmarkService.getInstance(this).fetchRefresh(getRefreshParams, new IRequestListener() {
                                @Override
                                public void onError(ServerException overrideErrorParser, Throwable ex){
                                    log.fatalWithCause("handleNotification_show_link$onError: Could not get GetRefresh. error: "+ex.getMessage(), log.debugOn ? ex : null);
                                }
                                @Override
                                public void onSuccess(Object refreshResult) {
                                    retryAfterRefresh((Dtos.RefreshResult)refreshResult);
                                }

                                public void retryAfterRefresh(Dtos.RefreshResult refreshResult) {
                                    try {
                                        handleShowLink(cmd, alert, alertTitle, sound, data, false);
                                    } catch (Exception ex) {
                                        onError(null, ex);
                                    }
                                }
                            });
                        } else {
                            onShowLink(cmd, alert, alertTitle, sound, link, linkInSystemBrowser, linkAskUserBeforeOpen, fullscreen, data);
                        }
                    }
                }
            }
        }
    }

    void handleUserContentsUpdated(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) throws JSONException {
        JSONArray uidArray = data.optJSONArray("userContentsUid");
        List<Long> userContentUids = new ArrayList<>();
        for (int i = 0; uidArray != null && i < uidArray.length(); i++) userContentUids.add(asLong(uidArray.get(i)));
        if (userContentUids == null || userContentUids.size() == 0) {
            if (log.debugOn) {
                log.debug("handleNotification_userContentUpdated: !userContentsUid");
            }
        } else {
            // Refresh from the server first, then handle the notification again without refreshing
            if (outer) {
                UserContentRequestParams.GetRefreshParams getRefreshParams = UserContentRequestParams.GetRefreshParams.create();
                BookmarkService.getInstance(this).fetchRefresh(getRefreshParams, new IRequestListener() {
                    @Override
                    public void onError(ServerException overrideErrorParser, Throwable ex){
                        log.fatalWithCause("handleNotification_userContentUpdated$onError: Could not get GetRefresh. error: "+ex.getMessage(), log.debugOn ? ex : null);
                    }
                    @Override
                    public void onSuccess(Object refreshResult) {
                        retryAfterRefresh((Dtos.RefreshResult)refreshResult);
                    }
                    
                    public void retryAfterRefresh(Dtos.RefreshResult refreshResult) {
                        try {
                            handleUserContentsUpdated(cmd, alert, alertTitle, sound, data, false);
                        } catch (Exception ex) {
                            onError(null, ex);
                        }
                    }
                });
            } else {
                List<UserContent> userContents = DaoManager.getInstance().getUserContentDao().queryBuilder().where(UserContentDao.Properties.uid.in(userContentUids)).list();
                onUserContentsUpdated(cmd, alert, alertTitle, sound, userContents, data);
            }
        }
    }

    abstract void onUserContentsUpdated(String cmd, String alert, String alertTitle, String sound, List<UserContent> userContents, JSONObject data);

    void handleShowUserImageUpdated(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) throws JSONException {

        Long imageUid = asLong(data.opt("imageUid"));
        if (imageUid == null) {
            if (log.debugOn) {
                log.debug("handleNotification_showUserImageUpdate: !imageUid");
            }
        } else {

            // Refresh from the server first, then handle the notification again without refreshing
            if (outer) {
                UserContentRequestParams.GetRefreshParams getRefreshParams = UserContentRequestParams.GetRefreshParams.create();
                BookmarkService.getInstance(this).fetchRefresh(getRefreshParams, new IRequestListener() {
                    @Override
                    public void onError(ServerException overrideErrorParser, Throwable ex){
                        log.fatalWithCause("handleNotification_showUserImageUpdate$onError: Could not get GetRefresh. error: "+ex.getMessage(), log.debugOn ? ex : null);
                    }
                    @Override
                    public void onSuccess(Object refreshResult) {
                        retryAfterRefresh((Dtos.RefreshResult)refreshResult);
                    }
                    
                    public void retryAfterRefresh(Dtos.RefreshResult refreshResult) {
                        try {
                            handleShowUserImageUpdated(cmd, alert, alertTitle, sound, data, false);
                        } catch (Exception ex) {
                            onError(null, ex);
                        }
                    }
                });
            } else {
                Image userImage = (Image) DaoManager.getInstance().getImageDao().queryBuilder().where(ImageDao.Properties.uid.eq(imageUid)).unique();
                onShowUserImage(cmd, alert, alertTitle, sound, userImage, data);
            }
        }
    }

    void handleUpdateConfig(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) throws JSONException {

        String baseUrl = data != null && data.has("GLOBAL_BASE_URL") ? (String)data.get("GLOBAL_BASE_URL") : null;
        if (baseUrl == null) {
            if (log.debugOn) {
                log.debug("handleNotification_updateConfig: !GLOBAL_BASE_URL");
            }
        }

        String apiVersion = data != null && data.has("APIVALUE_APP_VERSION") ? (String)data.get("APIVALUE_APP_VERSION") : null;
        if (apiVersion == null) {
            if (log.debugOn) {
                log.debug("handleNotification_updateConfig: !APIVALUE_APP_VERSION");
            }
        }

        String apiUrlPrefix = data != null && data.has("API_URL_PREFIX") ? (String)data.get("API_URL_PREFIX") : null;
        if (apiUrlPrefix == null) {
            if (log.debugOn) {
                log.debug("handleNotification_updateConfig: !API_URL_PREFIX");
            }
        }

        onUpdateConfig(cmd, alert, alertTitle, sound, baseUrl, apiVersion, apiUrlPrefix, data);
    }

    void handleRefresh(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) throws JSONException {

        Boolean sendRefreshEvents = data != null && data.has("sendRefreshEvents") ? (Boolean)data.get("sendRefreshEvents") : null;
        if (sendRefreshEvents == null) {
            if (log.debugOn) {
                log.debug("handleNotification_refresh: !sendRefreshEvents");
            }
        }
        Boolean resetSince = data != null && data.has("resetSince") ? (Boolean)data.get("resetSince") : null;
        if (resetSince == null) {
            if (log.debugOn) {
                log.debug("handleNotification_refresh: !resetSince");
            }
        }
        onRefresh(cmd, alert, alertTitle, sound, sendRefreshEvents, resetSince, data);
    }

    void handleToogleRemoteConsole(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) throws JSONException {

        Boolean enable = data != null && data.has("enable") ? (Boolean)data.get("enable") : null;
        if (enable == null && log.debugOn) {
            log.debug("handleNotification_toogleRemoteConsole: !enable");
        }
        onToggleRemoteConsole(cmd, alert, alertTitle, sound, enable, data);

    }

    void handleToogleInfo(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) throws JSONException {

        Boolean enable = data != null && data.has("enable") ? (Boolean)data.get("enable") : null;
        if (enable == null && log.debugOn) {
            log.debug("handleNotification_toogleInfo: !enable");
        }
        onToggleInfo(cmd, alert, alertTitle, sound, enable, data);

    }

    void handleToogleDebug(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) throws JSONException {

        Boolean enable = data != null && data.has("enable") ? (Boolean)data.get("enable") : null;
        if (enable == null && log.debugOn) {
            log.debug("handleNotification_toogleDebug: !enable");
        }
        onToggleDebug(cmd, alert, alertTitle, sound, enable, data);

    }

    void handleSystemExit(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) {

        onSystemExit(cmd, alert, alertTitle, sound, data);

    }

    void handleStartMainActivity(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) {

        onStartMainActivity(cmd, alert, alertTitle, sound, data);

    }

    void handleStartActivity(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) throws JSONException {

        String activityName = (String)data.opt("activityName");
        if (activityName == null) {
            if (log.debugOn) {
                log.debug("handleNotification_startActivty: !activityName");
            }
        } else {
            onStartActivity(cmd, alert, alertTitle, sound, activityName, data);
        }
    }

    void handleToogleScriptableManager(String cmd, String alert, String alertTitle, String sound, JSONObject data, boolean outer) throws JSONException {

        Boolean enable = data != null && data.has("enable") ? (Boolean)data.get("enable") : null;
        if (enable == null && log.debugOn) {
            log.debug("handleNotification_toogleScripableManager: !enable");
        }

        String eval = data != null && data.has("eval") ? (String)data.get("eval") : null;
        if (eval == null && log.debugOn) {
            log.debug("handleNotification_toogleScripableManager: !eval");
        }

        onToggleScriptableManager(cmd, alert, alertTitle, sound, enable, eval, data);

    }

    void updateNotificationState(JSONObject data, String state) {
        try {
            String notificationId = data.getString("tt");
            requestManager.updateNotificationState(NotificationRequestParams.UpdateNotificationStateParams.create(notificationId, state), null);
        } catch (Exception ignore) {
        }
    }
}
