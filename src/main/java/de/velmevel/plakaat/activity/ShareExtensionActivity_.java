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

import de.velmevel.app.util.BaseUtils;
import de.velmevel.plakaat.service2.AsyncImageRecognitionService;
import de.velmevel.plakaat.service2.ContentRequestService;
import de.velmevel.plakaat.service.gcm.GcmListenerBase;
import de.velmevel.plakaat.view.PlainNotificationClickHandler;

import org.greenrobot.eventbus.Subscribe;

/**
 * Subclass of ShareImageActivity with the same structure as OnBoardingActivity_: view binding,
 * extras and optional AppLog tracing. Each override calls its super method exactly once.
 */
public final class ShareExtensionActivity_
    extends ShareImageActivity
    implements org.a.a.c.a_2, org.a.a.c.b
{

    private final org.a.a.c.c viewNotifier = new org.a.a.c.c();

    /**
     * Called from onCreate before super.onCreate, so uploader and the extras are set before the
     * base class's onCreate runs. Unlike OnBoardingActivity_, it sets no window flags.
     */
    private void initServices(Bundle savedInstanceState) {
        // register this activity for view-changed callbacks (view binding)
        org.a.a.c.c.a((org.a.a.c.b) this);
        notificationService = ContentRequestService.getInstance(this);
        notificationOpener = PlainNotificationClickHandler.create(this);
        uploader = AsyncImageRecognitionService.getInstance(this);
        readExtras();
    }

    /**
     * Copies the two known extras into fields. A missing key keeps the previous value, which
     * matters when setIntent brings an intent without it. A null bundle changes nothing.
     */
    private void readExtras() {
        Intent intent = getIntent();
        Bundle extras_ = intent.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("notificationTrackableToken")) {
                this.notificationId = ((java.lang.String) extras_.getString("notificationTrackableToken"));
            }
            if (extras_.containsKey("animationDirection")) {
                // ClassCastException if "animationDirection" holds a Serializable of another type.
                this.transition = ((de.velmevel.plakaat.view.AnimationDirection) extras_.getSerializable("animationDirection"));
            }
        }
    }

    /**
     * The parent call goes through a Runnable passed to org.a.a.b_2.a with 0L. Both branches are
     * identical apart from logging, so change them together.
     */
    @Override
    public void showAlert(final String title, final String msg, final BaseUtils.Callback<DialogInterface> neutralAction) {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log(String.format("showAlert: title = %s, msg = %s, neutralAction = %s", title, msg, neutralAction));
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    // ShareExtensionActivity_.super reaches the parent method. A plain showAlert
                    // call would loop back into this override.
                    ShareExtensionActivity_.super.showAlert(title, msg, neutralAction);
                }

            }
                    , 0L);
        } else {
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.showAlert(title, msg, neutralAction);
                }

            }
                    , 0L);
        }
    }

    /**
     * Same hand-off pattern as the three-argument showAlert.
     */
    @Override
    public void showAlert(final String title, final String msg, final BaseUtils.Callback<DialogInterface> neutralAction, final String actionTitle, final BaseUtils.Callback<DialogInterface> action) {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log(String.format("showAlert: title = %s, msg = %s, neutralAction = %s, actionTitle = %s, action = %s", title, msg, neutralAction, actionTitle, action));
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.showAlert(title, msg, neutralAction, actionTitle, action);
                }

            }
                    , 0L);
        } else {
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.showAlert(title, msg, neutralAction, actionTitle, action);
                }

            }
                    , 0L);
        }
    }

    /**
     * Same hand-off pattern as the three-argument showAlert.
     */
    @Override
    public void showAlert(final String title, final String msg, final String actionTitle, final BaseUtils.Callback<DialogInterface> action) {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log(String.format("showAlert: title = %s, msg = %s, actionTitle = %s, action = %s", title, msg, actionTitle, action));
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.showAlert(title, msg, actionTitle, action);
                }

            }
                    , 0L);
        } else {
            org.a.a.b_2.a("", new Runnable() {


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
    public void a(org.a.a.c.a_2 hasViews) {
        this.toolbar = ((Toolbar) hasViews.findViewById(de.velmevel.plakaat.R.id.toolbar));
        this.titleView = ((TextView) hasViews.findViewById(de.velmevel.plakaat.R.id.toolbar_title));
        this.container = ((ViewGroup) hasViews.findViewById(de.velmevel.plakaat.R.id.rootLayout));
        this.imageView = ((ImageView) hasViews.findViewById(de.velmevel.plakaat.R.id.imageView));
        this.confirmButton = ((Button) hasViews.findViewById(de.velmevel.plakaat.R.id.sendImageBtn));
        // The listener is attached only if sendImageBtn exists in the layout. Without it, nothing
        // in this binding calls uploadImage.
        if (confirmButton!= null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShareExtensionActivity_.this.uploadImage();
                }

            });
        }
        // initViews runs after all fields are looked up and the listener is attached.
        initViews();
    }

    /**
     * Same hand-off pattern. The arguments are captured as final values for the Runnable.
     */
    @Override
    public void showLoadingDialog(final String title, final String msg, final BaseUtils.Callback<ProgressDialog> cancelAction, final String additionBtnTitle, final BaseUtils.Callback<ProgressDialog> additionBtnAction) {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log(String.format("showLoadingDialog: title = %s, msg = %s, cancelAction = %s, additionBtnTitle = %s, additionBtnAction = %s", title, msg, cancelAction, additionBtnTitle, additionBtnAction));
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }
                    , 0L);
        } else {
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }
                    , 0L);
        }
    }

    @Override
    public void finish() {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log("finish: enter");
            super.finish();
        } else {
            super.finish();
        }
    }

    /**
     * Same hand-off pattern. The log text names hideLoadingDialog.
     */
    @Override
    public void hideLoading() {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log("hideLoadingDialog: enter");
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.hideLoading();
                }

            }
                    , 0L);
        } else {
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    ShareExtensionActivity_.super.hideLoading();
                }

            }
                    , 0L);
        }
    }

    /**
     * Logging happens in finally. An exception from super is logged with result null and then
     * propagates.
     */
    @Override
    protected boolean registerEventBus() {
        final boolean _result;
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log("eventBusRegisterIfNeeded: enter");
            Boolean _resultboolean = null;
            final long _timeInMillis = System.currentTimeMillis();
            try {
                _resultboolean = super.registerEventBus();
                _result = _resultboolean;
            } finally {
                long _durationInMillis = (System.currentTimeMillis()- _timeInMillis);
                de.velmevel.plakaat.activity.AppLog.log(String.format("eventBusRegisterIfNeeded() return: %s, duration in ms: %d", _resultboolean, _durationInMillis));
            }
        } else {
            _result = super.registerEventBus();
        }
        return _result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // this activity's notifier receives view-changed events while it is being created
        org.a.a.c.c previousNotifier = org.a.a.c.c.a(viewNotifier);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The earlier notifier is restored before setContentView, so only initServices and
        // super.onCreate run with this activity's notifier in place.
        org.a.a.c.c.a(previousNotifier);
        // The layout is set after super.onCreate. The override then passes this activity to
        // viewNotifier.
        setContentView(de.velmevel.plakaat.R.layout.activity_share_extension);
    }

    @Override
    protected void onDestroy() {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log("onDestroy: enter");
            super.onDestroy();
        } else {
            super.onDestroy();
        }
    }

    @Override
    @Subscribe
    public void onEvent(BaseActivity.AlertEvent event) {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    @Override
    @Subscribe
    public void onEvent(BaseActivity.ProgressEvent event) {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    @Override
    @Subscribe
    public void onEvent(GcmListenerBase.GcmEvent event) {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    @Override
    @Subscribe
    public void onEvent(org.greenrobot.eventbus.g deadEvent) {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log(String.format("onEvent: deadEvent = %s", deadEvent));
            super.onEvent(deadEvent);
        } else {
            super.onEvent(deadEvent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log(String.format("onNewIntent: intent = %s", intent));
            super.onNewIntent(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void onStart() {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log("onStart: enter");
            super.onStart();
        } else {
            super.onStart();
        }
    }

    @Override
    protected void onStop() {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log("onStop: enter");
            super.onStop();
        } else {
            super.onStop();
        }
    }

    @Override
    protected boolean unregisterEventBus() {
        final boolean _result;
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log("eventBusUnregister: enter");
            Boolean _resultboolean = null;
            final long _timeInMillis = System.currentTimeMillis();
            try {
                _resultboolean = super.unregisterEventBus();
                _result = _resultboolean;
            } finally {
                long _durationInMillis = (System.currentTimeMillis()- _timeInMillis);
                de.velmevel.plakaat.activity.AppLog.log(String.format("eventBusUnregister() return: %s, duration in ms: %d", _resultboolean, _durationInMillis));
            }
        } else {
            _result = super.unregisterEventBus();
        }
        return _result;
    }

    /**
     * The layout is inflated by super before viewNotifier is given this activity. The other
     * overloads keep the same order.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.a((org.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.a((org.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.a((org.a.a.c.a_2) this);
    }

    /**
     * Extras are re-read on every intent change. Only keys present in the new intent overwrite the
     * fields.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readExtras();
    }

}
