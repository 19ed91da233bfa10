/*
 * Manages a device-based session in which the current user id from Mnode20Application selects a
 * Device row, and that row's token and user decide login state. loadUser returns the stored user
 * when a token exists. Otherwise it registers the device, or logs in when a device row exists or
 * registration reports the user as already registered, and reports the user once the server
 * returns at least one device. logout clears sync state, the cached user id and the database after
 * the server call, whatever its outcome. setToken and clearCache write the application's user id,
 * not the device row.
 */
package de.velmevel.plakaat.service2;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.PersistenceException;
import de.velmevel.util.StringHelper;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.adapter.BaseUserManager;
import de.velmevel.plakaat.adapter.UserContentManager;
import de.velmevel.plakaat.adapter.UserManager;
import de.velmevel.plakaat.dao.DeviceDao;
import de.velmevel.plakaat.domain.Device;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.net.UserRequestParams;

import java.util.Locale;

public class DeviceSessionService extends BaseUserManager implements UserManager {
    @Override
    public String getToken() {
        // Each call runs a database query through getDevice, as do isLoggedIn, getUser and
        // hasDevice.
        Device device = getDevice();
        return device == null ? null : device.getToken();
    }

    @Override
    public void loadUser(final IRequestListener<User> listener) {
        if(isLoggedIn()){
            if(logger.debugOn) logger.debug("registerDeviceOrLoginIfNeeded: already registered and loggedin");

            if(listener != null){
                // Delivered on the calling thread, not through notifySuccess, so under UserService
                // this call is not posted to the UI thread.
                listener.onSuccess(getUser());
            }

        }else{
            // Shared success handler for registration and login; the wrappers built around it
            // handle their own errors.
            final IRequestListener.RequestListener<User> loginListener = new IRequestListener.RequestListener<User>() {
                @Override
                public void onSuccess(User user) {
                    // A user with no devices is turned into a failure on this listener's own
                    // onError, with a null server exception.
                    if(user.getDevices() == null || user.getDevices().size() == 0){
                        onError(null, new NullPointerException("!user.devices"));
                    }else {
                        // Only the first device is used.
                        Device device = user.getDevices().get(0);

                        if (logger.debugOn)
                            logger.debug("registerDeviceOrLoginIfNeeded$onSuccess: user: " + user + " \n\n device: " + device);
                        // Checked only when Java assertions are enabled.
                        assert device.getToken() != null;

                        if (listener != null) {
                            // Goes through notifySuccess so a subclass can choose the delivery
                            // thread.
                            notifySuccess(listener, user);
                        }
                    }
                }
            };

            // Register this device first; if it is already registered, fall back to a login.
            if(!hasDevice()){
                // Registration sends the current user id and the default locale's language code,
                // such as "en".
                UserRequestParams.RegisterViaDeviceIdParams params = UserRequestParams.RegisterViaDeviceIdParams.create(Mnode20Application.getCurrentUserId(), Locale.getDefault().getLanguage());
                params.addShowLoadingMsg(true);
                registerViaDeviceId(params, new IRequestListener.RequestListenerWrapper<User>(loginListener) {
                    @Override
                    public void onError(ServerException serverException, Throwable throwable) {
                        // An already-registered server error switches to a login; any other error
                        // is logged and passed on with only the throwable.
                        if(serverException != null
                                && "de.velmevel.iware.service.exception.UserAlreadyRegisteredServiceException".equals(serverException.getExceptionClass())){
                            loginDevice(loginListener, listener);
                        }else {
                            logger.fatalWithCause("registerDeviceOrLoginIfNeeded$onError: error.class: " + throwable.getClass(), throwable);
                            if (listener != null) {
                                notifyError(listener, throwable);
                            }
                        }
                    }
                });
            }else{
                loginDevice(loginListener, listener);
            }

        }
    }

    /**
     * Logs in with the current user id and a SHA-1 hash of it from StringHelper. On the
     * already-registered error it clears the cached user id and runs loadUser again for
     * userListener. Other errors go straight to userListener.onError, not through notifyError.
     */
    public void loginDevice(IRequestListener<User> loginListener, final IRequestListener<User> userListener) {
        UserRequestParams.LoginParams p = UserRequestParams.LoginParams.create(Mnode20Application.getCurrentUserId()
                , StringHelper.sha1Hash(Mnode20Application.getCurrentUserId(), "LOGIN_SALT_PLACEHOLDER"));
        p.addShowLoadingMsg(true);

        login(p, new IRequestListener.RequestListenerWrapper<User>(loginListener){
            @Override
            public void onError(ServerException serverException, Throwable throwable) {
                if(serverException != null
                        && "de.velmevel.iware.service.exception.UserAlreadyRegisteredServiceException".equals(serverException.getExceptionClass())){
                    clearCache();
                    loadUser(userListener);
                }else {
                    logger.fatalWithCause("login$onError: error.class: " + throwable.getClass(), throwable);
                    if (userListener != null) {
                        userListener.onError(serverException, throwable);
                    }
                }
            }
        });
    }

    @Override
    public void setToken(String token) {
        // The token is stored as the application's user id.
        Mnode20Application.updateUserId(token);
    }

    @Override
    public Long getUserId() {
        User user = getUser();
        return user == null ? null : user.getUid();
    }


    @Override
    public void logout(UserRequestParams.LogoutParams params, final IRequestListener<Boolean> listener) {
        // Local session and database are cleared whether or not the server call succeeds.
        final Runnable cleanup = new Runnable() {
            @Override
            public void run() {
                // BookmarkService.getInstance uses the inherited context; resetSince runs first so
                // the next refresh asks for everything.
                UserContentManager bookmarkService = BookmarkService.getInstance(context);
                try {
                    bookmarkService.resetSince();
                    clearCache();
                    reset();
                    // Deleted last. A PersistenceException is only logged, and the listener is
                    // still notified afterward.
                    DaoManager.getInstance().deleteDatabase();
                } catch (PersistenceException e) {
                    logger.fatalWithCause("logout$run: !deleteDB", e);
                }
            }
        };

        // Cleanup runs before the caller's listener on both paths, so the listener already sees
        // the logged-out state.
        super.logout(params, new IRequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                cleanup.run();

                if(listener != null){
                    listener.onSuccess(success);
                }
            }

            @Override
            public void onError(ServerException e, Throwable exception) {
                cleanup.run();

                if(listener != null){
                    listener.onError(e, exception);
                }
            }
        });
    }

    @Override
    public boolean isLoggedIn() {
        // Logged in means a device row for the current id exists and its token is not null.
        return getToken() != null;
    }

    @Override
    public void clearCache() {
        // Only the application's user id is cleared; the device row stays in the database.
        Mnode20Application.updateUserId(null);
    }

    @Override
    public void reset() {
        clearCache();
    }


    public Device getDevice() {
        // unique yields null when no device row matches the current id.
        return DaoManager.getInstance().getDeviceDao().queryBuilder()
                .where(DeviceDao.Properties.deviceId.eq(Mnode20Application.getCurrentUserId()))
                .unique();
    }

    public User getUser() {
        Device device = getDevice();
        return device == null ? null : device.getUser();
    }


    public boolean hasDevice(){
        return getDevice() != null;
    }
}
