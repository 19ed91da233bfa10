/*
 * Singleton wrapper around NotificationService that runs notification state updates on a
 * background thread and posts listener deliveries to the UI thread. getInstance builds the
 * instance once from the application context with the OnViewChangedNotifier swapped out, then
 * fills the inherited factories and context before returning it.
 */
package de.velmevel.plakaat.service2;

import android.content.Context;

import de.velmevel.plakaat.net.DefaultAuthedRequestFactory_;
import de.velmevel.plakaat.net.DefaultRequestFactory_;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.NotificationRequestParams;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentRequestService extends NotificationService{
    private static ContentRequestService instance;

    private Context appContext;

    public static ContentRequestService getInstance(Context context){
        if(instance == null){
            // The active notifier is set aside while the instance is created and restored after
            // initFactories.
            OnViewChangedNotifier oldHandler = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
            instance = new ContentRequestService(context.getApplicationContext());
            // The inherited factories and context must be set before any request runs, since the
            // constructor leaves them unset.
            instance.initFactories();
            OnViewChangedNotifier.replaceNotifier(oldHandler);
        }
        return instance;
    }

    private ContentRequestService(Context context) {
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
                // Deliveries posted with zero delay run on the UI thread instead of on the worker
                // that finished the request.
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        ContentRequestService.super.notifySuccess(listener, data);
                    }
                }, 0L);
            }

            @Override
            protected void notifyError(final IRequestListener<?> listener, final Throwable ex) {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        ContentRequestService.super.notifyError(listener, ex);
                    }
                }, 0L);
            }

    // Runs the request on a background thread.
	@Override
	public void updateNotificationState(final NotificationRequestParams.UpdateNotificationStateParams params, final IRequestListener<Boolean> listener) {
        // updateNotificationState returns before the request starts, so its outcome comes only
        // through the listener.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                        ContentRequestService.super.updateNotificationState(params, listener);
                } catch (Throwable throwable) {
                    java.lang.Thread.UncaughtExceptionHandler handler;
                    // Failures from the inherited call go to the default uncaught exception
                    // handler instead of being lost in the executor.
                    handler = java.lang.Thread.getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(java.lang.Thread.currentThread(), throwable);
                }
            }
            }

            );
        }
    }
