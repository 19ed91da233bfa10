/*
 * Adds dependency wiring, view binding, menu handling and intent-extra loading on top of
 * MainActivity. It also wraps inherited dialog, event and lifecycle methods with optional debug
 * logging. onCreate installs this instance's view notifier and injects services and extras before
 * the superclass runs. It then restores the previous notifier and sets the layout, which fires
 * onViewChanged to bind the toolbar, title, root layout and floating button before initViews.
 * Dialog methods queue the superclass call on the main thread. Event and lifecycle overrides call
 * straight through, and IntentBuilder launches this class from a fragment, activity or plain
 * context.
 */
package de.velmevel.plakaat.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.base.BaseUtils.Callback;
import de.velmevel.plakaat.service2.BookmarkService;
import de.velmevel.plakaat.service2.ContentRequestService;
import de.velmevel.plakaat.service2.UserService;
import de.velmevel.plakaat.service.gcm.GcmListenerBase;
import de.velmevel.plakaat.view.AnimationDirection;
import de.velmevel.plakaat.view.PlainNotificationClickHandler;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every override here delegates to MainActivity; the debug flag only adds a log line and never
 * changes which superclass method runs.
 */
public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; it holds the listener registered in injectFields and calls it
     * whenever one of the setContentView overrides runs.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes viewNotifier the current notifier, so
        // registerOnViewChangedListener in injectFields adds this activity to it; the returned
        // notifier is kept for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        // Runs before super.onCreate so the services and extras are already set when
        // MainActivity's onCreate reads them.
        injectFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the previous notifier back so listeners registered later elsewhere do not land in
        // this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // View fields stay null until this call, because the override below is what triggers
        // onViewChanged.
        setContentView(de.velmevel.plakaat.R.layout.activity_main);
    }

    private void injectFields(final Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Service fields come from getInstance(this) or create(this), with this activity passed as
        // the context.
        this.notificationService = ContentRequestService.getInstance(this);
        this.notificationOpener = PlainNotificationClickHandler.create(this);
        this.userService = UserService.getInstance(this);
        this.contentService = BookmarkService.getInstance(this);
        // Reads the launching intent's extras here, so they are also set before super.onCreate.
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after super.setContentView so findViewById in onViewChanged sees the newly
        // inflated layout.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Both menu resources inflate into the same menu, so their items appear together and all
        // go through onOptionsItemSelected below.
        menuInflater.inflate(de.velmevel.plakaat.R.menu.menu_main, menu);
        menuInflater.inflate(de.velmevel.plakaat.R.menu.menu_main_dev, menu);
        // findItem returns null if neither resource defines this id, and that null is what
        // setMenuItem then receives.
        setMenuItem(menu.findItem(de.velmevel.plakaat.R.id.action_notifications));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean result;
        // Each listed id calls one MainActivity method and reports the click as handled; any other
        // id goes to the superclass, whose return value passes through.
        int itemId = menuItem.getItemId();
        if (itemId == de.velmevel.plakaat.R.id.action_about) {
            openAbout();
            result = true;
        } else
        if (itemId == de.velmevel.plakaat.R.id.action_notifications) {
            openNotifications();
            result = true;
        } else
        if (itemId == de.velmevel.plakaat.R.id.action_dumpDb) {
            clearLocalData();
            result = true;
        } else
        if (itemId == de.velmevel.plakaat.R.id.action_refresh) {
            refreshContent();
            result = true;
        } else
        if (itemId == de.velmevel.plakaat.R.id.action_deleteDb) {
            deleteDatabase();
            result = true;
        } else
        if (itemId == de.velmevel.plakaat.R.id.action_registerLogin) {
            registerDevice();
            result = true;
        } else {
            result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    /**
     * Copies each extra only when its key is present, so an intent without a key leaves the
     * earlier field value in place; a null bundle changes nothing.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("notificationTrackableToken")) {
                this.notificationId = extras_.getString("notificationTrackableToken");
            }
            if (extras_.containsKey("animationDirection")) {
                // The cast fails with ClassCastException if the stored Serializable is not an
                // AnimationDirection.
                this.transition = ((AnimationDirection) extras_.getSerializable("animationDirection"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras whenever the intent is replaced, because the call in injectFields only
        // saw the first intent.
        loadExtras();
    }

    /**
     * The builder's intent names MainActivity_, the class that performs the injection above,
     * rather than MainActivity.
     */
    public static MainActivity_.IntentBuilder intentBuilder(Context context) {
        return new MainActivity_.IntentBuilder(context);
    }

    @Override
    public void showAlert(final String title, final String msg, final Callback<DialogInterface> neutralAction) {
        // Both branches queue the same task; debug mode only logs the arguments first.
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s", title, msg, neutralAction));
            // runTask posts the Runnable to the main-thread handler with zero delay, so this
            // method returns before the dialog appears, even when called on the main thread.
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    // MainActivity_.super targets MainActivity's implementation; calling showAlert
                    // plainly would re-enter this override and queue tasks endlessly.
                    MainActivity_.super.showAlert(title, msg, neutralAction);
                }

            }
            , 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MainActivity_.super.showAlert(title, msg, neutralAction);
                }

            }
            , 0);
        }
    }

    /**
     * Same main-thread queuing as the three-argument form, for the variant with an extra titled OK
     * button and its action.
     */
    @Override
    public void showAlert(final String title, final String msg, final Callback<DialogInterface> neutralAction, final String okBtnTitle, final Callback<DialogInterface> okAction) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s, actionTitle = %s, action = %s", title, msg, neutralAction, okBtnTitle, okAction));
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MainActivity_.super.showAlert(title, msg, neutralAction, okBtnTitle, okAction);
                }

            }
            , 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MainActivity_.super.showAlert(title, msg, neutralAction, okBtnTitle, okAction);
                }

            }
            , 0);
        }
    }

    /**
     * Same queuing pattern for the variant with only an OK button, with no neutral action.
     */
    @Override
    public void showAlert(final String title, final String msg, final String okBtnTitle, final Callback<DialogInterface> okAction) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, actionTitle = %s, action = %s", title, msg, okBtnTitle, okAction));
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MainActivity_.super.showAlert(title, msg, okBtnTitle, okAction);
                }

            }
            , 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MainActivity_.super.showAlert(title, msg, okBtnTitle, okAction);
                }

            }
            , 0);
        }
    }

    /**
     * The loading dialog is also shown from a queued main-thread task, so callers on any thread
     * can use it.
     */
    @Override
    public void showLoadingDialog(final String title, final String msg, final Callback<ProgressDialog> cancelAction, final String additionBtnTitle, final Callback<ProgressDialog> additionBtnAction) {
        if (log.debugOn) {
            log.debug(String.format("showLoadingDialog: title = %s, msg = %s, cancelAction = %s, additionBtnTitle = %s, additionBtnAction = %s", title, msg, cancelAction, additionBtnTitle, additionBtnAction));
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MainActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }
            , 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MainActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }
            , 0);
        }
    }

    @Override
    @Subscribe
    public void onEvent(BaseActivity.ProgressEvent messageEvent) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", messageEvent));
            super.onEvent(messageEvent);
        } else {
            super.onEvent(messageEvent);
        }
    }

    @Override
    public void hideLoading() {
        // The hide request is queued too, so it runs after any show task queued earlier on the
        // same handler.
        if (log.debugOn) {
            log.debug("hideLoadingDialog: enter");
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MainActivity_.super.hideLoading();
                }

            }
            , 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MainActivity_.super.hideLoading();
                }

            }
            , 0);
        }
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver this event on the main thread, whatever thread posted
     * it.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final DaoManager.NotificationHolder n) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", n));
            super.onEvent(n);
        } else {
            super.onEvent(n);
        }
    }

    @Override
    @Subscribe
    public void onEvent(final BaseActivity.AlertEvent actionEvent) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", actionEvent));
            super.onEvent(actionEvent);
        } else {
            super.onEvent(actionEvent);
        }
    }

    @Override
    protected boolean registerEventBus() {
        // Boxed and null until the superclass returns, so if super.registerEventBus throws, the
        // finally block logs "null" as the result.
        Boolean result = null;
        if (log.debugOn) {
            log.debug("eventBusRegisterIfNeeded: enter");
            // Wall-clock timing: a start of 1000 ms and an end of 1003 ms logs a duration of 3.
            long t1_ = System.currentTimeMillis();
            try {
                result = super.registerEventBus();
                return result;
            } finally {
                long dt_ = (System.currentTimeMillis()- t1_);
                log.debug(String.format("eventBusRegisterIfNeeded() return: %s, duration in ms: %d", result, dt_));
            }
        } else {
            return super.registerEventBus();
        }
    }

    @Override
    protected boolean unregisterEventBus() {
        // Same timing wrapper as registerEventBus, applied to unregistering.
        Boolean result = null;
        if (log.debugOn) {
            log.debug("eventBusUnregister: enter");
            long t1_ = System.currentTimeMillis();
            try {
                result = super.unregisterEventBus();
                return result;
            } finally {
                long dt_ = (System.currentTimeMillis()- t1_);
                log.debug(String.format("eventBusUnregister() return: %s, duration in ms: %d", result, dt_));
            }
        } else {
            return super.unregisterEventBus();
        }
    }

    @Override
    protected void onDestroy() {
        if (log.debugOn) {
            log.debug("onDestroy: enter");
            super.onDestroy();
        } else {
            super.onDestroy();
        }
    }

    @Override
    protected void onStop() {
        if (log.debugOn) {
            log.debug("onStop: enter");
            super.onStop();
        } else {
            super.onStop();
        }
    }

    @Override
    public void onStart() {
        if (log.debugOn) {
            log.debug("onStart: enter");
            super.onStart();
        } else {
            super.onStart();
        }
    }

    @Override
    public void finish() {
        if (log.debugOn) {
            log.debug("finish: enter");
            super.finish();
        } else {
            super.finish();
        }
    }

    @Override
    @Subscribe
    public void onEvent(final GcmListenerBase.GcmEvent gcm) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", gcm));
            super.onEvent(gcm);
        } else {
            super.onEvent(gcm);
        }
    }

    /**
     * EventBus posts NoSubscriberEvent when a posted event has no subscriber, and this override
     * receives those.
     */
    @Override
    @Subscribe
    public void onEvent(final NoSubscriberEvent deadEvent) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: deadEvent = %s", deadEvent));
            super.onEvent(deadEvent);
        } else {
            super.onEvent(deadEvent);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        if (log.debugOn) {
            log.debug(String.format("onNewIntent: intent = %s", intent));
            super.onNewIntent(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    /**
     * Called from setContentView; any id missing from the layout leaves its field null.
     */
    @Override
    public void onViewChanged(final HasViews hasViews) {
        this.toolbar = ((Toolbar) hasViews.findViewById(de.velmevel.plakaat.R.id.toolbar));
        this.titleView = ((TextView) hasViews.findViewById(de.velmevel.plakaat.R.id.toolbar_title));
        this.rootView = ((ViewGroup) hasViews.findViewById(de.velmevel.plakaat.R.id.rootLayout));
        View view_ = hasViews.findViewById(de.velmevel.plakaat.R.id.fab);
        // The click listener is attached only if the layout contains the fab view.
        if (view_ != null) {
            view_.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.fab(view);
                }

            }
            );
        }
        // initViews runs last so it can use the fields bound above.
        initViews();
    }

    /**
     * Extends the library intent builder with a startForResult that checks each possible launcher
     * in turn.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super((context), (MainActivity_.class));
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence: support fragment, then platform fragment, then an Activity context. A
            // context that is not an Activity falls back to startActivity, where requestCode is
            // dropped and no result comes back.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
