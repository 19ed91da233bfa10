/*
 * Singleton over DeviceSessionService that runs login, logout, registration and profile updates on
 * background threads and posts deliveries made through notifySuccess or notifyError to the UI
 * thread. loadUser and loginDevice call registerViaDeviceId and login, which land on these
 * overrides, so loadUser can return before any request has run. getInstance creates the instance
 * once from the application context and wires the inherited factories and context before returning
 * it.
 */
package de.velmevel.plakaat.service2;

import android.content.Context;

import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.net.DefaultAuthedRequestFactory_;
import de.velmevel.plakaat.net.DefaultRequestFactory_;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.UserRequestParams;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserService extends DeviceSessionService {
    /**
     * Created by the first getInstance call and returned to every later caller.
     */
    private static UserService instance;

    private Context appContext;

    public static UserService getInstance(Context context){
        if(instance == null){
            // The active notifier is set aside while the instance is created and restored after
            // initFactories.
            OnViewChangedNotifier oldHandler = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
            instance = new UserService(context.getApplicationContext());
            // The constructor leaves the inherited factories and context unset, so this must run
            // before the instance is returned.
            instance.initFactories();
            OnViewChangedNotifier.replaceNotifier(oldHandler);
        }
        return instance;
    }

    private UserService(Context context) {
        appContext = context;
    }

    private void initFactories() {
        authedRequestFactory = DefaultAuthedRequestFactory_.getInstance_(appContext);
        requestFactory = DefaultRequestFactory_.getInstance_(appContext);
        context = appContext;
    }

                // Listener callbacks are delivered on the UI thread.
                @Override
                protected <T> void notifySuccess(final IRequestListener<T> listener, final T data) {
                    // Zero delay posts the inherited delivery to the UI thread, so listeners are
                    // not run on the worker.
                    UiThreadExecutor.runTask("", new Runnable() {
                        @Override
                        public void run() {
                            UserService.super.notifySuccess(listener, data);
                        }
                    }, 0L);
                }

                @Override
                protected void notifyError(final IRequestListener<?> listener, final Throwable ex) {
                // Only deliveries made through notifyError move to the UI thread; loginDevice
                // calls userListener.onError directly, so that call stays on whatever thread
                // reported the login error.
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                            UserService.super.notifyError(listener, ex);
                        }
                    }, 0L);
                }

    // The requests below run on a background thread.
    @Override
    public void login(final UserRequestParams.LoginParams params, final IRequestListener<User> listener) {
        // login returns before the request starts; the outcome comes through the listener, and any
        // throwable goes to the default uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                @Override
                public void execute() {
                    try {
                        UserService.super.login(params, listener);
                    } catch (Throwable e) {
                        java.lang.Thread.UncaughtExceptionHandler h = java.lang.Thread.getDefaultUncaughtExceptionHandler();
                        h.uncaughtException(java.lang.Thread.currentThread(), e);
                    }
                }
            }

        );
    }

    @Override
    public void logout(final UserRequestParams.LogoutParams params, final IRequestListener<Boolean> listener) {
        // The inherited logout, including the local cleanup it runs when the server call ends, is
        // started from the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                @Override
                public void execute() {
                    try {
                        UserService.super.logout(params, listener);
                    } catch (Throwable e) {
                        java.lang.Thread.UncaughtExceptionHandler h = java.lang.Thread.getDefaultUncaughtExceptionHandler();
                        h.uncaughtException(java.lang.Thread.currentThread(), e);
                    }
                }
            }

        );
    }

    @Override
    public void registerViaDeviceId(final UserRequestParams.RegisterViaDeviceIdParams params, final IRequestListener<User> listener) {
        // loadUser reaches this override when no device row exists, so registration also runs off
        // the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                @Override
                public void execute() {
                    try {
                        UserService.super.registerViaDeviceId(params, listener);
                    } catch (Throwable e) {
                        java.lang.Thread.UncaughtExceptionHandler h = java.lang.Thread.getDefaultUncaughtExceptionHandler();
                        h.uncaughtException(java.lang.Thread.currentThread(), e);
                    }
                }
            }

        );
    }

    @Override
    public void updateProfile(final UserRequestParams.UpdateProfileParams params, final IRequestListener<User> listener) {
        // updateProfile is queued the same way and returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                @Override
                public void execute() {
                    try {
                        UserService.super.updateProfile(params, listener);
                    } catch (Throwable e) {
                        java.lang.Thread.UncaughtExceptionHandler h = java.lang.Thread.getDefaultUncaughtExceptionHandler();
                        h.uncaughtException(java.lang.Thread.currentThread(), e);
                    }
                }
            }

        );
    }

}
