package de.velmevel.plakaat.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import de.velmevel.app.util.BaseUtils;
import de.velmevel.plakaat.service2.BookmarkService;
import de.velmevel.plakaat.service2.ContentRequestService;
import de.velmevel.plakaat.service2.UserService;
import de.velmevel.plakaat.service.gcm.GcmListenerBase;
import de.velmevel.plakaat.view.PlainNotificationClickHandler;

import org.greenrobot.eventbus.Subscribe;

/**
 * Subclass of OnboardingActivity that adds view binding, intent-extra reading and optional AppLog
 * tracing around base-class methods. Each override calls the matching super method exactly once,
 * so that behaviour stays in the base class.
 */
public final class OnBoardingActivity_
    extends OnboardingActivity
    implements org.a.a.c.a_2, org.a.a.c.b
{

    private final org.a.a.c.c viewNotifier = new org.a.a.c.c();

    /**
     * Builder for starting this activity from a support fragment. IntentBuilder.a(int) decides
     * which starter is used.
     */
    public static de.velmevel.plakaat.activity.OnBoardingActivity_.IntentBuilder newBuilder(android.support.v4.app.Fragment fragment) {
        return new de.velmevel.plakaat.activity.OnBoardingActivity_.IntentBuilder(fragment);
    }

    /**
     * Builder for starting this activity from any Context.
     */
    public static de.velmevel.plakaat.activity.OnBoardingActivity_.IntentBuilder newBuilder(Context context) {
        return new de.velmevel.plakaat.activity.OnBoardingActivity_.IntentBuilder(context);
    }

    /**
     * Called from onCreate before super.onCreate. The service fields, the window flag and the
     * extras are therefore set before the base class's onCreate runs.
     */
    private void initServices(Bundle savedInstanceState) {
        // register this activity for view-changed callbacks (view binding)
        org.a.a.c.c.a((org.a.a.c.b) this);
        notificationService = ContentRequestService.getInstance(this);
        notificationOpener = PlainNotificationClickHandler.create(this);
        userService = UserService.getInstance(this);
        contentService = BookmarkService.getInstance(this);
        // The fullscreen flag is set here, before onCreate calls setContentView, so the layout is
        // added to a window that already has it.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Extras are read before super.onCreate, so notificationId and transition already hold the
        // intent's values during the base-class onCreate.
        readExtras();
        c(1);
    }

    /**
     * Copies the two known extras into fields. A missing key leaves its field unchanged, so after
     * setIntent a value from the earlier intent survives if the new intent lacks that key. A null
     * extras bundle changes nothing.
     */
    private void readExtras() {
        Intent intent = getIntent();
        Bundle extras_ = intent.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("notificationTrackableToken")) {
                this.notificationId = ((java.lang.String) extras_.getString("notificationTrackableToken"));
            }
            if (extras_.containsKey("animationDirection")) {
                // The cast throws ClassCastException if the value stored under
                // "animationDirection" is a Serializable of another type. A null stored under the
                // key gives null.
                this.transition = ((de.velmevel.plakaat.view.AnimationDirection) extras_.getSerializable("animationDirection"));
            }
        }
    }

    /**
     * The parent's showAlert is not called directly. It is wrapped in a Runnable and passed to
     * org.a.a.b_2.a with 0L. Both branches do the same work and AppLog.enabled only adds the log
     * line, so keep the branches in step.
     */
    @Override
    public void showAlert(final String title, final String msg, final BaseUtils.Callback<DialogInterface> neutralAction) {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log(String.format("showAlert: title = %s, msg = %s, neutralAction = %s", title, msg, neutralAction));
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    // The OnBoardingActivity_.super form reaches the parent implementation.
                    // Calling showAlert on this would re-enter this override and hand off again
                    // without end.
                    OnBoardingActivity_.super.showAlert(title, msg, neutralAction);
                }

            }
                    , 0L);
        } else {
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    OnBoardingActivity_.super.showAlert(title, msg, neutralAction);
                }

            }
                    , 0L);
        }
    }

    /**
     * Same hand-off pattern as the three-argument showAlert. Parameters are final so the Runnable
     * can capture them.
     */
    @Override
    public void showAlert(final String title, final String msg, final BaseUtils.Callback<DialogInterface> neutralAction, final String actionTitle, final BaseUtils.Callback<DialogInterface> action) {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log(String.format("showAlert: title = %s, msg = %s, neutralAction = %s, actionTitle = %s, action = %s", title, msg, neutralAction, actionTitle, action));
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    OnBoardingActivity_.super.showAlert(title, msg, neutralAction, actionTitle, action);
                }

            }
                    , 0L);
        } else {
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    OnBoardingActivity_.super.showAlert(title, msg, neutralAction, actionTitle, action);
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
                    OnBoardingActivity_.super.showAlert(title, msg, actionTitle, action);
                }

            }
                    , 0L);
        } else {
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    OnBoardingActivity_.super.showAlert(title, msg, actionTitle, action);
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
        this.rootView = ((ViewGroup) hasViews.findViewById(de.velmevel.plakaat.R.id.rootLayout));
        this.viewPager = ((ViewPager) hasViews.findViewById(de.velmevel.plakaat.R.id.pager));
        this.pageIndicator = ((de.velmevel.plakaat.view.ViewPagerIndicatorView) hasViews.findViewById(de.velmevel.plakaat.R.id.viewPagerIndicatorView));
        // camBtn is null-checked, so a layout without that id simply gets no listener. The other
        // fields take whatever findViewById returns, null included.
        View view_ = hasViews.findViewById(de.velmevel.plakaat.R.id.camBtn);
        if (view_ != null) {
            view_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OnBoardingActivity_.this.openCamera();
                }

            });
        }
        // initViews runs only after every field is looked up and the click listener is attached.
        initViews();
    }

    /**
     * Same hand-off pattern as showAlert. The arguments are captured now and used when run()
     * executes.
     */
    @Override
    public void showLoadingDialog(final String title, final String msg, final BaseUtils.Callback<ProgressDialog> cancelAction, final String additionBtnTitle, final BaseUtils.Callback<ProgressDialog> additionBtnAction) {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log(String.format("showLoadingDialog: title = %s, msg = %s, cancelAction = %s, additionBtnTitle = %s, additionBtnAction = %s", title, msg, cancelAction, additionBtnTitle, additionBtnAction));
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    OnBoardingActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }
                    , 0L);
        } else {
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    OnBoardingActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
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
     * Same hand-off pattern. The log text says hideLoadingDialog although the method is
     * hideLoading.
     */
    @Override
    public void hideLoading() {
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log("hideLoadingDialog: enter");
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    OnBoardingActivity_.super.hideLoading();
                }

            }
                    , 0L);
        } else {
            org.a.a.b_2.a("", new Runnable() {


                @Override
                public void run() {
                    OnBoardingActivity_.super.hideLoading();
                }

            }
                    , 0L);
        }
    }

    /**
     * The result and the elapsed milliseconds are logged in the finally block. If
     * super.registerEventBus throws, a line is still logged, with result null, before the
     * exception propagates.
     */
    @Override
    protected boolean registerEventBus() {
        final boolean _result;
        if (de.velmevel.plakaat.activity.AppLog.enabled) {
            AppLog.log("eventBusRegisterIfNeeded: enter");
            // This value is boxed and stays null until super returns. That null is what the log
            // shows when super throws.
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
        // The previous notifier is restored before setContentView. Only initServices and
        // super.onCreate run with this activity's notifier in place.
        org.a.a.c.c.a(previousNotifier);
        // The layout is set last, after super.onCreate. The setContentView override then hands
        // this activity to viewNotifier.
        setContentView(de.velmevel.plakaat.R.layout.activity_onboarding);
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
     * super.setContentView comes first, so the layout exists before viewNotifier is given this
     * activity. The other two overloads follow the same order.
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
     * Extras are re-read whenever the intent is replaced, so the fields follow the latest intent
     * for the keys it carries.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readExtras();
    }

    public static class IntentBuilder
        extends org.a.a.a.a_2<de.velmevel.plakaat.activity.OnBoardingActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.d(), de.velmevel.plakaat.activity.OnBoardingActivity_.class);
            supportFragment = fragment;
        }

        public IntentBuilder(Context context) {
            super(context, de.velmevel.plakaat.activity.OnBoardingActivity_.class);
        }

        /**
         * Uses the first available starter: the support fragment, then the platform fragment, then
         * b when it is an Activity. Otherwise it falls back to startActivity, where requestCode is
         * dropped and no result comes back.
         */
        @Override
        public org.a.a.a.e a(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(c, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(c, requestCode, a);
                } else {
                    if (b instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) b), c, requestCode, a);
                    } else {
                        b.startActivity(c, a);
                    }
                }
            }
            return new org.a.a.a.e(b);
        }

    }

}
