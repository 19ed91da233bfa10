/*
 * Adds service, adapter and extra injection to NotificationListActivity, binds its toolbar, title
 * and list views, and wraps inherited methods with optional debug logging. onCreate points the
 * static notifier at this instance, injects fields and extras, and runs the superclass. It then
 * restores the notifier and sets the layout, whose setContentView override triggers onViewChanged.
 * There the list gets a click listener that turns each tapped row into an openNotification call
 * before initViews runs. Dialog calls are queued on the main thread, event and lifecycle overrides
 * forward directly, and IntentBuilder starts this class.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.base.BaseUtils.Callback;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.adapter.NotificationListAdapterFactory;
import de.velmevel.plakaat.service2.ContentRequestService;
import de.velmevel.plakaat.domain.Notification;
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
 * The debug flag in each override only decides whether a log line is written before the superclass
 * method runs.
 */
public final class NotificationListActivity_
    extends NotificationListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener this activity registers in injectFields and invokes it on each
     * setContentView.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration inside injectFields go to this instance's notifier; the
        // previous notifier is kept for restoring after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        // Injected before super.onCreate, so the services, adapter and extras are set when the
        // superclass's onCreate runs.
        injectFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // onViewChanged runs during this call, so the view fields are null before it.
        setContentView(R.layout.activity_notification_list);
    }

    private void injectFields(final Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.notificationService = ContentRequestService.getInstance(this);
        this.notificationOpener = PlainNotificationClickHandler.create(this);
        // The adapter comes from a factory given this activity as its context.
        this.adapter = NotificationListAdapterFactory.create(this);
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after inflating so the lookups in onViewChanged find the new views.
        viewNotifier.notifyViewChanged(this);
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
     * Missing keys leave the fields unchanged, and a null extras bundle skips both reads.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("notificationTrackableToken")) {
                this.notificationId = extras_.getString("notificationTrackableToken");
            }
            if (extras_.containsKey("animationDirection")) {
                // ClassCastException results if the value under this key is not an
                // AnimationDirection.
                this.transition = ((AnimationDirection) extras_.getSerializable("animationDirection"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replaced intent has its extras re-read, because injectFields only read the original
        // one.
        loadExtras();
    }

    /**
     * The builder targets NotificationListActivity_, the class that does the injection.
     */
    public static NotificationListActivity_.IntentBuilder intentBuilder(Context context) {
        return new NotificationListActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(final HasViews hasViews) {
        // findViewById returns null for any id missing from the layout, and that null is stored.
        this.toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        this.titleView = ((TextView) hasViews.findViewById(R.id.toolbar_title));
        this.listView = ((ListView) hasViews.findViewById(R.id.listView));
        // The click listener is attached only when the layout has the list view.
        if (listView!= null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row object comes from the list's adapter at the tapped position and is
                    // cast to Notification, so an item of another type throws ClassCastException.
                    // The call reaches the logging override of openNotification first.
                    NotificationListActivity_.this.openNotification(((Notification) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        // initViews runs after binding so it sees the toolbar, title and list.
        initViews();
    }

    @Override
    public void showAlert(final String title, final String msg, final Callback<DialogInterface> neutralAction) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s", title, msg, neutralAction));
            // Posted to the main-thread handler with zero delay, so the call returns before the
            // superclass shows the alert.
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    // The qualified super call reaches NotificationListActivity's version instead
                    // of recursing into this override.
                    NotificationListActivity_.super.showAlert(title, msg, neutralAction);
                }

            }
            , 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    NotificationListActivity_.super.showAlert(title, msg, neutralAction);
                }

            }
            , 0);
        }
    }

    /**
     * Same queuing for the alert with a neutral action plus a titled OK button.
     */
    @Override
    public void showAlert(final String title, final String msg, final Callback<DialogInterface> neutralAction, final String okBtnTitle, final Callback<DialogInterface> okAction) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s, actionTitle = %s, action = %s", title, msg, neutralAction, okBtnTitle, okAction));
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    NotificationListActivity_.super.showAlert(title, msg, neutralAction, okBtnTitle, okAction);
                }

            }
            , 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    NotificationListActivity_.super.showAlert(title, msg, neutralAction, okBtnTitle, okAction);
                }

            }
            , 0);
        }
    }

    /**
     * Same queuing for the alert with only an OK button.
     */
    @Override
    public void showAlert(final String title, final String msg, final String okBtnTitle, final Callback<DialogInterface> okAction) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, actionTitle = %s, action = %s", title, msg, okBtnTitle, okAction));
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    NotificationListActivity_.super.showAlert(title, msg, okBtnTitle, okAction);
                }

            }
            , 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    NotificationListActivity_.super.showAlert(title, msg, okBtnTitle, okAction);
                }

            }
            , 0);
        }
    }

    /**
     * The loading dialog is shown from a queued main-thread task like the alerts.
     */
    @Override
    public void showLoadingDialog(final String title, final String msg, final Callback<ProgressDialog> cancelAction, final String additionBtnTitle, final Callback<ProgressDialog> additionBtnAction) {
        if (log.debugOn) {
            log.debug(String.format("showLoadingDialog: title = %s, msg = %s, cancelAction = %s, additionBtnTitle = %s, additionBtnAction = %s", title, msg, cancelAction, additionBtnTitle, additionBtnAction));
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    NotificationListActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }
            , 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    NotificationListActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }
            , 0);
        }
    }

    /**
     * Default POSTING mode: the superclass handler runs on the thread that posted the event.
     */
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
        // Queued on the same handler, so a hide posted after a show runs after it.
        if (log.debugOn) {
            log.debug("hideLoadingDialog: enter");
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    NotificationListActivity_.super.hideLoading();
                }

            }
            , 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    NotificationListActivity_.super.hideLoading();
                }

            }
            , 0);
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
    protected void onNewIntent(final Intent intent) {
        if (log.debugOn) {
            log.debug(String.format("onNewIntent: intent = %s", intent));
            super.onNewIntent(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    /**
     * Receives the events EventBus posts when some other event found no subscriber.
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
    @Subscribe
    public void onEvent(final GcmListenerBase.GcmEvent gcm) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", gcm));
            super.onEvent(gcm);
        } else {
            super.onEvent(gcm);
        }
    }

    @Override
    protected boolean registerEventBus() {
        // Stays null if super.registerEventBus throws, and the finally block then logs "null".
        Boolean result = null;
        if (log.debugOn) {
            log.debug("eventBusRegisterIfNeeded: enter");
            // Wall-clock elapsed time: a start at 2000 ms and an end at 2005 ms logs a duration of
            // 5.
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
        // Same timing and logging wrapper as registerEventBus, applied to unregistering.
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

    /**
     * ThreadMode.MAIN delivers this event on the main thread regardless of which thread posted it.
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
    public void finish() {
        if (log.debugOn) {
            log.debug("finish: enter");
            super.finish();
        } else {
            super.finish();
        }
    }

    /**
     * Package-private override that the list's click listener calls; it logs under the name
     * listViewItemClicked.
     */
    @Override
    void openNotification(final Notification notification) {
        if (log.debugOn) {
            log.debug(String.format("listViewItemClicked: notification = %s", notification));
            super.openNotification(notification);
        } else {
            super.openNotification(notification);
        }
    }

    /**
     * Extends the library builder with a startForResult that checks each launcher in turn.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<NotificationListActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super((context), (NotificationListActivity_.class));
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order: support fragment, platform fragment, Activity context, then plain
            // startActivity, where requestCode is dropped and no result is returned.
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
