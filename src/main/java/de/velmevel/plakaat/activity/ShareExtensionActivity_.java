/*
 * Subclass of ShareImageActivity that sets up the image-sharing screen. Before the parent's
 * onCreate, it fills the notification, click-handler and upload service fields and reads the
 * intent extras. Setting the layout then makes viewNotifier call onViewChanged, which binds the
 * views, wires the send button to uploadImage and calls initViews. Alert and loading-dialog
 * methods queue the parent's call on the main thread through UiThreadExecutor, while the
 * lifecycle, event-bus and event handler overrides add debug logging around the parent's call.
 * setIntent reads the extras again so they follow the current intent.
 */
package de.velmevel.plakaat.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.app.base.BaseUtils;
import de.velmevel.plakaat.service2.AsyncImageRecognitionService;
import de.velmevel.plakaat.service2.ContentRequestService;
import de.velmevel.plakaat.service.gcm.GcmListenerBase;
import de.velmevel.plakaat.view.PlainNotificationClickHandler;

import org.greenrobot.eventbus.Subscribe;

public final class ShareExtensionActivity_
    extends ShareImageActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * This activity's own notifier. It is current only during initServices in onCreate, and every
     * setContentView overload fires it afterwards.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier viewNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * Called from onCreate before super.onCreate and while viewNotifier is current. The listener
     * registration below depends on that order, and the parent's onCreate finds these fields
     * already set.
     */
    private void initServices(Bundle savedInstanceState) {
        // register this activity for view-changed callbacks (view binding)
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        notificationService = ContentRequestService.getInstance(this);
        notificationOpener = PlainNotificationClickHandler.create(this);
        // The upload service is obtained with this activity as its context and is stored in an
        // inherited field.
        uploader = AsyncImageRecognitionService.getInstance(this);
        // Extras are read here so notificationId and transition are ready before the parent's
        // onCreate.
        readExtras();
    }

    /**
     * Copies each optional extra only when its key is present. Otherwise the field keeps its
     * earlier value, so a new intent without extras leaves both untouched.
     */
    private void readExtras() {
        Intent intent = getIntent();
        Bundle extras_ = intent.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("notificationTrackableToken")) {
                // getString yields null if the key holds a non-String value.
                this.notificationId = ((java.lang.String) extras_.getString("notificationTrackableToken"));
            }
            if (extras_.containsKey("animationDirection")) {
                // Throws ClassCastException when the extra is a Serializable of another type.
                this.transition = ((de.velmevel.plakaat.view.AnimationDirection) extras_.getSerializable("animationDirection"));
            }
        }
    }

    /**
     * The parent call goes through a Runnable passed to UiThreadExecutor.runTask with 0L. Both branches are
     * identical apart from logging, so change them together.
     */
    @Override
    public void showAlert(final String title, final String msg, final BaseUtils.Callback<DialogInterface> neutralAction) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s", title, msg, neutralAction));
            // The Runnable goes to the main thread's Handler with delay 0L, so the parent's
            // showAlert runs after this method has returned.
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.showAlert(title, msg, neutralAction);
                }

            }
                    , 0L);
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.showAlert(title, msg, neutralAction);
                }

            }
                    , 0L);
        }
    }

    /**
     * Same queued hand-off, with the neutral callback, actionTitle and action callback passed
     * through unchanged.
     */
    @Override
    public void showAlert(final String title, final String msg, final BaseUtils.Callback<DialogInterface> neutralAction, final String actionTitle, final BaseUtils.Callback<DialogInterface> action) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s, actionTitle = %s, action = %s", title, msg, neutralAction, actionTitle, action));
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.showAlert(title, msg, neutralAction, actionTitle, action);
                }

            }
                    , 0L);
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.showAlert(title, msg, neutralAction, actionTitle, action);
                }

            }
                    , 0L);
        }
    }

    /**
     * Variant with only the titled action. It can be called from a worker thread because the work
     * is queued on the main thread.
     */
    @Override
    public void showAlert(final String title, final String msg, final String actionTitle, final BaseUtils.Callback<DialogInterface> action) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, actionTitle = %s, action = %s", title, msg, actionTitle, action));
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.showAlert(title, msg, actionTitle, action);
                }

            }
                    , 0L);
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.showAlert(title, msg, actionTitle, action);
                }

            }
                    , 0L);
        }
    }

    // binds the views once the content view has been set
    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Any id absent from the layout yields null. The fields are reassigned on every
        // setContentView.
        this.toolbar = ((Toolbar) hasViews.findViewById(de.velmevel.plakaat.R.id.toolbar));
        this.titleView = ((TextView) hasViews.findViewById(de.velmevel.plakaat.R.id.toolbar_title));
        this.container = ((ViewGroup) hasViews.findViewById(de.velmevel.plakaat.R.id.rootLayout));
        this.imageView = ((ImageView) hasViews.findViewById(de.velmevel.plakaat.R.id.imageView));
        // Kept in a field and also used for the click wiring below.
        this.confirmButton = ((Button) hasViews.findViewById(de.velmevel.plakaat.R.id.sendImageBtn));
        // The null check lets a layout without sendImageBtn bind without failing; the button then
        // gets no listener.
        if (confirmButton!= null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // A tap calls the parent's uploadImage on the outer instance.
                    ShareExtensionActivity_.this.uploadImage();
                }

            });
        }
        // Runs only after all view fields above are assigned.
        initViews();
    }

    /**
     * Queued on the main thread like the alerts. Both ProgressDialog callbacks and the extra
     * button title reach the parent unchanged.
     */
    @Override
    public void showLoadingDialog(final String title, final String msg, final BaseUtils.Callback<ProgressDialog> cancelAction, final String additionBtnTitle, final BaseUtils.Callback<ProgressDialog> additionBtnAction) {
        if (log.debugOn) {
            log.debug(String.format("showLoadingDialog: title = %s, msg = %s, cancelAction = %s, additionBtnTitle = %s, additionBtnAction = %s", title, msg, cancelAction, additionBtnTitle, additionBtnAction));
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }
                    , 0L);
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }
                    , 0L);
        }
    }

    /**
     * Synchronous in both branches; debug only adds the log line.
     */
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
     * Posted in the same Handler queue as showLoadingDialog, so on one thread a hide issued after
     * a show runs after it.
     */
    @Override
    public void hideLoading() {
        if (log.debugOn) {
            log.debug("hideLoadingDialog: enter");
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.hideLoading();
                }

            }
                    , 0L);
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.hideLoading();
                }

            }
                    , 0L);
        }
    }

    /**
     * Returns the parent's result unchanged, timing it only when debug logging is on.
     */
    @Override
    protected boolean registerEventBus() {
        final boolean _result;
        if (log.debugOn) {
            log.debug("eventBusRegisterIfNeeded: enter");
            // Stays null if the parent throws, so the finally block logs "return: null" with the
            // elapsed time before the exception propagates.
            Boolean _resultboolean = null;
            final long _timeInMillis = System.currentTimeMillis();
            try {
                _resultboolean = super.registerEventBus();
                _result = _resultboolean;
            } finally {
                long _durationInMillis = (System.currentTimeMillis()- _timeInMillis);
                log.debug(String.format("eventBusRegisterIfNeeded() return: %s, duration in ms: %d", _resultboolean, _durationInMillis));
            }
        } else {
            _result = super.registerEventBus();
        }
        return _result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // this activity's notifier receives view-changed events while it is being created
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored before setContentView. The listener is already on viewNotifier, which the
        // overrides below fire directly.
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Installing the layout triggers onViewChanged, which binds the views and the send button
        // and then calls initViews.
        setContentView(de.velmevel.plakaat.R.layout.activity_share_extension);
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
    @Subscribe
    public void onEvent(BaseActivity.AlertEvent event) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    @Override
    @Subscribe
    public void onEvent(BaseActivity.ProgressEvent event) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    @Override
    @Subscribe
    public void onEvent(GcmListenerBase.GcmEvent event) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    /**
     * Receives the event bus's NoSubscriberEvent for posts that reached no subscriber, then
     * forwards it.
     */
    @Override
    @Subscribe
    public void onEvent(org.greenrobot.eventbus.NoSubscriberEvent deadEvent) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: deadEvent = %s", deadEvent));
            super.onEvent(deadEvent);
        } else {
            super.onEvent(deadEvent);
        }
    }

    /**
     * Does not call setIntent itself, so readExtras runs again only if the parent's onNewIntent
     * calls setIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (log.debugOn) {
            log.debug(String.format("onNewIntent: intent = %s", intent));
            super.onNewIntent(intent);
        } else {
            super.onNewIntent(intent);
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
    protected void onStop() {
        if (log.debugOn) {
            log.debug("onStop: enter");
            super.onStop();
        } else {
            super.onStop();
        }
    }

    /**
     * Same shape as registerEventBus, wrapped around the parent's unregister.
     */
    @Override
    protected boolean unregisterEventBus() {
        final boolean _result;
        if (log.debugOn) {
            log.debug("eventBusUnregister: enter");
            Boolean _resultboolean = null;
            final long _timeInMillis = System.currentTimeMillis();
            try {
                _resultboolean = super.unregisterEventBus();
                _result = _resultboolean;
            } finally {
                long _durationInMillis = (System.currentTimeMillis()- _timeInMillis);
                log.debug(String.format("eventBusUnregister() return: %s, duration in ms: %d", _resultboolean, _durationInMillis));
            }
        } else {
            _result = super.unregisterEventBus();
        }
        return _result;
    }

    /**
     * Notifies only after the parent has installed the content, so onViewChanged can find the new
     * views.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    /**
     * super.setIntent must run first, since readExtras reads the intent back through getIntent().
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readExtras();
    }

}
