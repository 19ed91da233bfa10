/*
 * Subclass of OnboardingActivity that sets up the onboarding screen. Before the parent's onCreate
 * runs, it fills the inherited service fields and reads the intent extras. Setting the layout then
 * makes viewNotifier call onViewChanged, which binds the views, wires the camera button and calls
 * initViews. The alert and loading-dialog methods pass the parent's call to UiThreadExecutor so it
 * runs on the main thread, while the lifecycle, event-bus and event handler overrides only add
 * debug logging around the parent's call. readExtras runs on creation and again from setIntent,
 * and IntentBuilder chooses how the launch intent is started.
 */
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

import de.velmevel.app.base.BaseUtils;
import de.velmevel.plakaat.service2.BookmarkService;
import de.velmevel.plakaat.service2.ContentRequestService;
import de.velmevel.plakaat.service2.UserService;
import de.velmevel.plakaat.service.gcm.GcmListenerBase;
import de.velmevel.plakaat.view.PlainNotificationClickHandler;

import org.greenrobot.eventbus.Subscribe;

public final class OnBoardingActivity_
    extends OnboardingActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Belongs to this instance. onCreate makes it the current notifier only while initServices
     * registers this activity, and each setContentView overload fires it so that onViewChanged
     * binds against the new content.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier viewNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * Builder for starting this activity from a support fragment. IntentBuilder.startForResult(int) decides
     * which starter is used.
     */
    public static de.velmevel.plakaat.activity.OnBoardingActivity_.IntentBuilder newBuilder(android.support.v4.app.Fragment fragment) {
        return new de.velmevel.plakaat.activity.OnBoardingActivity_.IntentBuilder(fragment);
    }

    /**
     * For a plain Context, startForResult uses ActivityCompat when the context is an Activity and
     * startActivity otherwise.
     */
    public static de.velmevel.plakaat.activity.OnBoardingActivity_.IntentBuilder newBuilder(Context context) {
        return new de.velmevel.plakaat.activity.OnBoardingActivity_.IntentBuilder(context);
    }

    /**
     * Runs from onCreate before super.onCreate, so the service fields and extras are already set
     * when the parent's onCreate runs. It must also run while viewNotifier is the current
     * notifier, or the registration below would go to a different notifier.
     */
    private void initServices(Bundle savedInstanceState) {
        // register this activity for view-changed callbacks (view binding)
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        // Each service is obtained with this activity as its context. The fields are inherited
        // from the parent.
        notificationService = ContentRequestService.getInstance(this);
        notificationOpener = PlainNotificationClickHandler.create(this);
        userService = UserService.getInstance(this);
        contentService = BookmarkService.getInstance(this);
        // Full-screen is set on the window before any content exists, in the same pre-onCreate
        // step as the feature request below.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Reading the extras here means notificationId and transition are filled before the
        // parent's onCreate.
        readExtras();
        // Window features must be requested before content is added, or the platform throws. This
        // is why initServices runs ahead of setContentView in onCreate.
        supportRequestWindowFeature(1);
    }

    /**
     * Copies the two optional extras into inherited fields. A missing key leaves its field
     * unchanged, so a later intent without animationDirection keeps the earlier transition. An
     * intent with no extras Bundle changes nothing.
     */
    private void readExtras() {
        Intent intent = getIntent();
        Bundle extras_ = intent.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("notificationTrackableToken")) {
                // Bundle.getString gives null when the key exists but holds a value that is not a
                // String.
                this.notificationId = ((java.lang.String) extras_.getString("notificationTrackableToken"));
            }
            if (extras_.containsKey("animationDirection")) {
                // The cast throws ClassCastException if the extra holds a different Serializable
                // type.
                this.transition = ((de.velmevel.plakaat.view.AnimationDirection) extras_.getSerializable("animationDirection"));
            }
        }
    }

    /**
     * The parent's showAlert is not called directly. It is wrapped in a Runnable and passed to
     * UiThreadExecutor.runTask with 0L. Both branches do the same work and log.debugOn only adds the log
     * line, so keep the branches in step.
     */
    @Override
    public void showAlert(final String title, final String msg, final BaseUtils.Callback<DialogInterface> neutralAction) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s", title, msg, neutralAction));
            // runTask with delay 0L posts the Runnable to the main thread's Handler. The dialog
            // therefore appears after this method returns, even when it is called from the main
            // thread.
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    OnBoardingActivity_.super.showAlert(title, msg, neutralAction);
                }

            }
                    , 0L);
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    OnBoardingActivity_.super.showAlert(title, msg, neutralAction);
                }

            }
                    , 0L);
        }
    }

    /**
     * Same hand-off as the three-argument overload. The neutral callback, actionTitle and action
     * callback are passed to the parent unchanged.
     */
    @Override
    public void showAlert(final String title, final String msg, final BaseUtils.Callback<DialogInterface> neutralAction, final String actionTitle, final BaseUtils.Callback<DialogInterface> action) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s, actionTitle = %s, action = %s", title, msg, neutralAction, actionTitle, action));
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    OnBoardingActivity_.super.showAlert(title, msg, neutralAction, actionTitle, action);
                }

            }
                    , 0L);
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    OnBoardingActivity_.super.showAlert(title, msg, neutralAction, actionTitle, action);
                }

            }
                    , 0L);
        }
    }

    /**
     * Overload with only the titled action. It is queued on the main thread like the others, so a
     * worker thread may call it.
     */
    @Override
    public void showAlert(final String title, final String msg, final String actionTitle, final BaseUtils.Callback<DialogInterface> action) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, actionTitle = %s, action = %s", title, msg, actionTitle, action));
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    OnBoardingActivity_.super.showAlert(title, msg, actionTitle, action);
                }

            }
                    , 0L);
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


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
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // findViewById returns null for any id missing from the current layout, so these fields
        // can be null. They are assigned again on every setContentView.
        this.toolbar = ((Toolbar) hasViews.findViewById(de.velmevel.plakaat.R.id.toolbar));
        this.titleView = ((TextView) hasViews.findViewById(de.velmevel.plakaat.R.id.toolbar_title));
        this.rootView = ((ViewGroup) hasViews.findViewById(de.velmevel.plakaat.R.id.rootLayout));
        this.viewPager = ((ViewPager) hasViews.findViewById(de.velmevel.plakaat.R.id.pager));
        this.pageIndicator = ((de.velmevel.plakaat.view.ViewPagerIndicatorView) hasViews.findViewById(de.velmevel.plakaat.R.id.viewPagerIndicatorView));
        // Only the click is wired and the button is not kept in a field. A layout without camBtn
        // simply gets no listener.
        View view_ = hasViews.findViewById(de.velmevel.plakaat.R.id.camBtn);
        if (view_ != null) {
            view_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Calls the parent's openCamera through the outer instance.
                    OnBoardingActivity_.this.openCamera();
                }

            });
        }
        // initViews runs last, after every view field above has been assigned.
        initViews();
    }

    /**
     * Queued on the main thread like showAlert. Both ProgressDialog callbacks and the extra button
     * title are passed to the parent unchanged.
     */
    @Override
    public void showLoadingDialog(final String title, final String msg, final BaseUtils.Callback<ProgressDialog> cancelAction, final String additionBtnTitle, final BaseUtils.Callback<ProgressDialog> additionBtnAction) {
        if (log.debugOn) {
            log.debug(String.format("showLoadingDialog: title = %s, msg = %s, cancelAction = %s, additionBtnTitle = %s, additionBtnAction = %s", title, msg, cancelAction, additionBtnTitle, additionBtnAction));
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    OnBoardingActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }
                    , 0L);
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    OnBoardingActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }
                    , 0L);
        }
    }

    /**
     * Both branches call super.finish synchronously; only the log line differs.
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
     * Dismissal is also posted to the main thread's Handler. A hideLoading issued right after
     * showLoadingDialog from the same thread therefore runs after it, in posting order.
     */
    @Override
    public void hideLoading() {
        if (log.debugOn) {
            log.debug("hideLoadingDialog: enter");
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    OnBoardingActivity_.super.hideLoading();
                }

            }
                    , 0L);
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    OnBoardingActivity_.super.hideLoading();
                }

            }
                    , 0L);
        }
    }

    /**
     * Returns exactly what the parent returns. With debug on, it also logs that result and the
     * elapsed milliseconds.
     */
    @Override
    protected boolean registerEventBus() {
        final boolean _result;
        if (log.debugOn) {
            log.debug("eventBusRegisterIfNeeded: enter");
            // Boxed so the finally block can log null when the parent throws before returning. For
            // example, an exception after 3 ms logs "return: null, duration in ms: 3" and then
            // propagates.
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
        // This call must come before super.onCreate, since it requests window features and fills
        // fields that have to be in place before any content is set.
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is restored before setContentView. This is safe because the
        // listener is already on viewNotifier, and the setContentView overrides fire viewNotifier
        // directly.
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged through the override below, which binds the
        // views and calls initViews.
        setContentView(de.velmevel.plakaat.R.layout.activity_onboarding);
    }

    @Override
    protected void onDestroy() {
        // Logs on entry; the parent does all the teardown.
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
     * NoSubscriberEvent is what the event bus posts when an event found no subscriber. It is
     * logged under the name deadEvent and forwarded.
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
     * Only logs and delegates. It does not call setIntent, so the extras are read again only if
     * the parent's onNewIntent calls setIntent.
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
        // Logs on entry, then runs the parent's onStart.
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
     * Mirrors registerEventBus: the same timing and null-on-exception logging, around the parent's
     * unregister.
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
     * Each overload notifies after the parent installs the content, so onViewChanged finds the new
     * views. An overload without this call would leave the view fields unbound.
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

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Runs after super.setIntent because readExtras reads getIntent(), which returns the new
        // intent only once the parent has stored it.
        readExtras();
    }

    /**
     * Builds a launch intent for this class. Extras, options and the plain start come from
     * ActivityIntentBuilder.
     */
    public static class IntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<de.velmevel.plakaat.activity.OnBoardingActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            // The context comes from fragment.getActivity(), so the fragment should be attached
            // when the builder is created.
            super(fragment.getActivity(), de.velmevel.plakaat.activity.OnBoardingActivity_.class);
            supportFragment = fragment;
        }

        public IntentBuilder(Context context) {
            super(context, de.velmevel.plakaat.activity.OnBoardingActivity_.class);
        }

        /**
         * Uses the first available starter: the support fragment, then the platform fragment, then
         * context when it is an Activity. Otherwise it falls back to startActivity, where requestCode is
         * dropped and no result comes back.
         */
        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                // This path passes no options bundle, unlike the other three.
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the builder's context, not the fragment.
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

    }

}
