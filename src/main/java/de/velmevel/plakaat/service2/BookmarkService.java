/*
 * Singleton wrapper around ContentSyncService that moves bookmark, delete and refresh requests
 * onto a background thread and hands listener deliveries back to the UI thread. getInstance
 * creates the one instance from the application context and fills the inherited factories and
 * context before returning it. Each request override queues the inherited implementation on
 * BackgroundExecutor and returns at once. Deliveries the inherited code makes through
 * notifySuccess or notifyError are posted to the UI thread. refresh and forceRefresh in
 * ContentSyncService call fetchRefresh, so they also reach the worker through the override here.
 */
package de.velmevel.plakaat.service2;

import android.content.Context;

import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.net.DefaultAuthedRequestFactory_;
import de.velmevel.plakaat.net.DefaultRequestFactory_;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.UserContentRequestParams;
import de.velmevel.plakaat.net.dto.Dtos;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookmarkService extends ContentSyncService {
    /**
     * Created by the first getInstance call and returned to every later caller; nothing shown here
     * resets it.
     */
    private static BookmarkService instance;

    private Context appContext;

    public static BookmarkService getInstance(Context context){
        if(instance == null){
            // replaceNotifier installs null and returns the notifier that was active, so the
            // instance is created with no notifier; the old one is put back once the factories are
            // wired.
            OnViewChangedNotifier oldHandler = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
            // The application context outlives any Activity, so the singleton never keeps a
            // caller's Activity alive.
            instance = new BookmarkService(context.getApplicationContext());
            // Must run before the instance is handed out, because the constructor leaves the
            // inherited factories and context unset.
            instance.initFactories();
            OnViewChangedNotifier.replaceNotifier(oldHandler);
        }
        return instance;
    }

    private BookmarkService(Context context) {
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
                    // An empty id and zero delay post the inherited delivery to the UI thread at
                    // once, so the listener never runs on the worker that finished the request.
                    UiThreadExecutor.runTask("", new Runnable() {
                        @Override
                        public void run() {
                            BookmarkService.super.notifySuccess(listener, data);
                        }
                    }, 0L);
                }

                @Override
                protected void notifyError(final IRequestListener<?> listener, final Throwable ex) {
                // Errors take the same route to the UI thread as successes.
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                            BookmarkService.super.notifyError(listener, ex);
                        }
                    }, 0L);
                }

    // The requests below run on a background thread.
    @Override
    public void bookmarkEvent(final UserContentRequestParams.BookmarkEventParams params, final IRequestListener<UserContent> listener) {
        // Queued with no delay, so bookmarkEvent returns before the request starts and the outcome
        // arrives only through the listener.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                @Override
                public void execute() {
                    try {
                        BookmarkService.super.bookmarkEvent(params, listener);
                    } catch (Throwable e) {
                        // Anything thrown goes to the default uncaught exception handler, so the
                        // failure ends up where a crash on this thread would instead of vanishing
                        // inside the executor.
                        java.lang.Thread.UncaughtExceptionHandler h = java.lang.Thread.getDefaultUncaughtExceptionHandler();
                        h.uncaughtException(java.lang.Thread.currentThread(), e);
                    }
                }
            }

        );
    }

    @Override
    public void deleteBookmark(final UserContentRequestParams.DeleteBookmarkEventParams params, final IRequestListener<UserContent> listener) {
        // Same pattern as bookmarkEvent: the inherited delete runs on the worker, and its
        // throwables reach the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                @Override
                public void execute() {
                    try {
                        BookmarkService.super.deleteBookmark(params, listener);
                    } catch (Throwable e) {
                        java.lang.Thread.UncaughtExceptionHandler h = java.lang.Thread.getDefaultUncaughtExceptionHandler();
                        h.uncaughtException(java.lang.Thread.currentThread(), e);
                    }
                }
            }

        );
    }

    @Override
    public void deleteUserContent(final UserContentRequestParams.DeleteUserContentParams params, final IRequestListener<UserContent> listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                @Override
                public void execute() {
                    try {
                        BookmarkService.super.deleteUserContent(params, listener);
                    } catch (Throwable e) {
                        java.lang.Thread.UncaughtExceptionHandler h = java.lang.Thread.getDefaultUncaughtExceptionHandler();
                        h.uncaughtException(java.lang.Thread.currentThread(), e);
                    }
                }
            }

        );
    }

    @Override
    public void fetchRefresh(final UserContentRequestParams.GetRefreshParams params, final IRequestListener<Dtos.RefreshResult> listener) {
        // Moves ContentSyncService.fetchRefresh, with its listener queueing and its check of the
        // refreshing flag, onto the worker; forceRefresh raises sendRefreshEvent possibly before
        // this task has begun.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                @Override
                public void execute() {
                    try {
                        BookmarkService.super.fetchRefresh(params, listener);
                    } catch (Throwable e) {
                        java.lang.Thread.UncaughtExceptionHandler h = java.lang.Thread.getDefaultUncaughtExceptionHandler();
                        h.uncaughtException(java.lang.Thread.currentThread(), e);
                    }
                }
            }

        );
    }

}
