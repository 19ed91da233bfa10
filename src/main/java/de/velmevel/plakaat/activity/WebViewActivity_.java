/*
 * Wraps WebViewActivity so it fills the notification fields, copies title, url and fullscreen
 * settings from the intent, binds toolbar, title, app bar and web view, and routes dialog calls to
 * the UI thread. onCreate installs viewInjector as the current notifier and runs
 * injectDependencies, which reads extras and then calls enableFullscreen. It then runs the base
 * onCreate, restores the old notifier, and sets activity_webview, whose setContentView override
 * leads to onViewChanged and initViews. The remaining lifecycle and EventBus overrides forward to
 * the base with optional debug logging and timing. WebViewActivityIntentBuilder carries url and
 * fullscreen extras and chooses how to start the activity.
 */
package de.velmevel.plakaat.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.velmevel.app.base.BaseUtils;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.service.gcm.GcmListenerBase;
import de.velmevel.plakaat.view.AnimationDirection;
import de.velmevel.plakaat.view.widget.PlkWebView;
import de.velmevel.plakaat.service2.ContentRequestService;
import de.velmevel.plakaat.view.PlainNotificationClickHandler;

import org.androidannotations.api.UiThreadExecutor;

/**
 * Sets up WebViewActivity's fields before super.onCreate, looks up its views once a layout is set,
 * and hands dialog calls to Runnables. Behaviour beyond the debug lines is the same whether or not
 * log.debugOn is set.
 */
public final class WebViewActivity_ extends WebViewActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Notifier owned by this instance. injectDependencies attaches this activity to it while
     * onCreate has it installed, and each setContentView overload calls notifyViewChanged on it.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier viewInjector = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * Returns a builder targeting WebViewActivity_, for example
     * WebViewActivity_.intentBuilder(context).url(link).fullscreen(true).startForResult(3).
     */
    public static WebViewActivity_ .WebViewActivityIntentBuilder intentBuilder(Context context) {
        return new WebViewActivity_ .WebViewActivityIntentBuilder(context);
    }

    /**
     * Runs before the base onCreate, so the service fields and extra-backed fields are set when
     * WebViewActivity.onCreate executes.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        notificationService = ContentRequestService.getInstance(this);
        notificationOpener = PlainNotificationClickHandler.create(this);
        readIntentExtras();
        // enableFullscreen comes after readIntentExtras, so title, url and hideToolbar already
        // hold the intent's values when it runs. Swapping the two would let it see the earlier
        // values.
        enableFullscreen();
    }

    /**
     * Copies only the keys that are present. A missing key keeps the field's current value, so
     * title and url keep whatever they held when the intent does not carry them. Also called from
     * setIntent.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("notificationTrackableToken")) {
                notificationId = ((String) extras_.getString("notificationTrackableToken"));
            }
            if (extras_.containsKey("animationDirection")) {
                transition = ((AnimationDirection)(extras_.getSerializable("animationDirection")));
            }
            // A key present with a null value sets the field to null; for example, an extra url of
            // null clears url even if it was set before.
            if (extras_.containsKey("title")) {
                title = ((String) extras_.getString("title"));
            }
            if (extras_.containsKey("url")) {
                url = ((String) extras_.getString("url"));
            }
            if (extras_.containsKey("fullscreen")) {
                // Read as a Serializable and cast to Boolean, so a value of another type under
                // fullscreen throws ClassCastException while extras are read.
                hideToolbar = ((Boolean)(extras_.getSerializable("fullscreen")));
            }
        }
    }

    /**
     * Parameters are final because the Runnable captures them. The super call runs inside that
     * Runnable, handed to UiThreadExecutor.runTask with 0L, so callers must not assume the alert is up when this
     * returns.
     */
    @Override
    public void showAlert(final String title, final String message, final BaseUtils.Callback<DialogInterface> neutralAction) {
        // String.format renders each argument via toString, so a null title or callback logs as
        // null. The values then reach the base showAlert unchanged from the posted Runnable.
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s", title, message, neutralAction));
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    WebViewActivity_ .super.showAlert(title, message, neutralAction);
                }

            }
            , 0L);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    WebViewActivity_ .super.showAlert(title, message, neutralAction);
                }

            }
            , 0L);
        }
    }

    /**
     * Same deferral, with the neutral callback plus actionTitle and action; all five captured
     * values pass through unchanged.
     */
    @Override
    public void showAlert(final String title, final String message, final BaseUtils.Callback<DialogInterface> neutralAction, final String actionTitle, final BaseUtils.Callback<DialogInterface> action) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s, actionTitle = %s, action = %s", title, message, neutralAction, actionTitle, action));
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    WebViewActivity_ .super.showAlert(title, message, neutralAction, actionTitle, action);
                }

            }
            , 0L);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    WebViewActivity_ .super.showAlert(title, message, neutralAction, actionTitle, action);
                }

            }
            , 0L);
        }
    }

    /**
     * Four-argument form without neutralAction, deferred the same way; its parameter types select
     * the matching base overload.
     */
    @Override
    public void showAlert(final String title, final String message, final String actionTitle, final BaseUtils.Callback<DialogInterface> action) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, actionTitle = %s, action = %s", title, message, actionTitle, action));
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    WebViewActivity_ .super.showAlert(title, message, actionTitle, action);
                }

            }
            , 0L);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    WebViewActivity_ .super.showAlert(title, message, actionTitle, action);
                }

            }
            , 0L);
        }
    }

    /**
     * Reached via viewInjector once a layout is set. An id absent from the layout gives null, so
     * webView or appBarLayout is null if a layout lacks it. initViews runs after all four fields
     * are assigned.
     */
    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        titleView = ((TextView) hasViews.findViewById(R.id.toolbar_title));
        appBarLayout = ((AppBarLayout) hasViews.findViewById(R.id.appBarLayout));
        // The view with id webView is cast to PlkWebView, so a plain view under that id throws
        // ClassCastException here.
        webView = ((PlkWebView) hasViews.findViewById(R.id.webView));
        initViews();
    }

    /**
     * Deferred like showAlert. The two callbacks and the extra button title are captured as given,
     * nulls included.
     */
    @Override
    public void showLoadingDialog(final String title, final String message, final BaseUtils.Callback<ProgressDialog> cancelAction, final String additionBtnTitle, final BaseUtils.Callback<ProgressDialog> additionBtnAction) {
        if (log.debugOn) {
            log.debug(String.format("showLoadingDialog: title = %s, msg = %s, cancelAction = %s, additionBtnTitle = %s, additionBtnAction = %s", title, message, cancelAction, additionBtnTitle, additionBtnAction));
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    WebViewActivity_ .super.showLoadingDialog(title, message, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }
            , 0L);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    WebViewActivity_ .super.showLoadingDialog(title, message, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }
            , 0L);
        }
    }

    /**
     * Runs the base finish directly on the caller's thread, unlike the posted dialog methods.
     */
    @Override
    public void finish() {
        if (log.debugOn) {
            log.debug((("finish: enter"+ "")));
            super.finish();
        } else {
            super.finish();
        }
    }

    /**
     * Posted through UiThreadExecutor, so the base hideLoading runs as a later UI task.
     */
    @Override
    public void hideLoading() {
        if (log.debugOn) {
            log.debug((("hideLoadingDialog: enter"+ "")));
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    WebViewActivity_ .super.hideLoading();
                }

            }
            , 0L);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    WebViewActivity_ .super.hideLoading();
                }

            }
            , 0L);
        }
    }

    /**
     * In debug mode the base call is timed. The finally block logs even if the base throws, and
     * then reports return: null because _return_ was never assigned. A true result after 5 ms logs
     * return: true, duration in ms: 5.
     */
    @Override
    protected boolean registerEventBus() {
        if (log.debugOn) {
            log.debug((("eventBusRegisterIfNeeded: enter"+ "")));
            Boolean _return_ = null;
            long timingStartMillis_ = System.currentTimeMillis();
            try {
                _return_ = super.registerEventBus();
                return _return_;
            } finally {
                long duration_ = (System.currentTimeMillis()- timingStartMillis_);
                log.debug(String.format("eventBusRegisterIfNeeded() return: %s, duration in ms: %d", _return_, duration_));
            }
        } else {
            return super.registerEventBus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned value is handed back to org.androidannotations.api.view.OnViewChangedNotifier.a once super.onCreate finishes. That
        // way the swap covers exactly injection and the base onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate. The setContentView override then passes
        // this activity to viewInjector.notifyViewChanged.
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void onDestroy() {
        if (log.debugOn) {
            log.debug((("onDestroy: enter"+ "")));
            super.onDestroy();
        } else {
            super.onDestroy();
        }
    }

    @org.greenrobot.eventbus.Subscribe
    @Override
    public void onEvent(BaseActivity.AlertEvent event) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    @org.greenrobot.eventbus.Subscribe
    @Override
    public void onEvent(BaseActivity.ProgressEvent event) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    @org.greenrobot.eventbus.Subscribe
    @Override
    public void onEvent(GcmListenerBase.GcmEvent event) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    /**
     * EventBus posts NoSubscriberEvent for an event nobody subscribed to; it is forwarded to the
     * base like the others.
     */
    @org.greenrobot.eventbus.Subscribe
    @Override
    public void onEvent(org.greenrobot.eventbus.NoSubscriberEvent deadEvent) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: deadEvent = %s", deadEvent));
            super.onEvent(deadEvent);
        } else {
            super.onEvent(deadEvent);
        }
    }

    /**
     * Only forwards. The new intent's extras reach the fields through setIntent, which this method
     * does not call itself.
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
            log.debug((("onStart: enter"+ "")));
            super.onStart();
        } else {
            super.onStart();
        }
    }

    @Override
    protected void onStop() {
        if (log.debugOn) {
            log.debug((("onStop: enter"+ "")));
            super.onStop();
        } else {
            super.onStop();
        }
    }

    /**
     * Mirrors registerEventBus: it is timed only in debug mode, and a null result is logged when
     * the base throws.
     */
    @Override
    protected boolean unregisterEventBus() {
        if (log.debugOn) {
            log.debug((("eventBusUnregister: enter"+ "")));
            Boolean _return_ = null;
            long timingStartMillis_ = System.currentTimeMillis();
            try {
                _return_ = super.unregisterEventBus();
                return _return_;
            } finally {
                long duration_ = (System.currentTimeMillis()- timingStartMillis_);
                log.debug(String.format("eventBusUnregister() return: %s, duration in ms: %d", _return_, duration_));
            }
        } else {
            return super.unregisterEventBus();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Super comes first so the views exist before viewInjector.notifyViewChanged runs. All three overloads
        // keep this order.
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    /**
     * Re-reads extras after the base stores the new intent. Absent keys are skipped, so an intent
     * carrying only url changes url and keeps the earlier title and hideToolbar.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    /**
     * Builder whose fullscreen and url setters add extras that readIntentExtras later reads back
     * under the same keys.
     */
    public static class WebViewActivityIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<WebViewActivity_ .WebViewActivityIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public WebViewActivityIntentBuilder(Context context) {
            super(context, WebViewActivity_ .class);
        }

        /**
         * Stores the Boolean under fullscreen, the key readIntentExtras casts back to Boolean, and
         * returns the builder type for chaining.
         */
        public WebViewActivity_ .WebViewActivityIntentBuilder fullscreen(Boolean fullscreen) {
            return super.extra("fullscreen", fullscreen);
        }

        /**
         * Stores url under the key read back into the url field. A null url is stored as a present
         * key and so clears url in the started activity.
         */
        public WebViewActivity_ .WebViewActivityIntentBuilder url(String url) {
            return super.extra("url", url);
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Support fragment first, passing no lastOptions; then platform fragment, then an
            // Activity context through ActivityCompat, and last a plain startActivity.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // Without an Activity there is nothing to return a result to, so
                        // requestCode is dropped on this path.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

    }

}
