/*
 * Adds AndroidAnnotations wiring to ContentDetailActivity: views are bound by id, intent extras
 * are read into inherited fields, and dialog and overlay calls are routed to the UI thread. During
 * onCreate the activity makes its own OnViewChangedNotifier current, registers itself on it, sets
 * its service objects and reads the extras, then restores the previous notifier. The
 * setContentView call that follows fires that notifier, so onViewChanged looks up the views and
 * calls initViews. Most lifecycle and event-bus overrides only add a debug log line before
 * deferring to the parent. ContentEventIntentBuilder builds the intents that start this screen
 * with a content uid.
 */
package de.velmevel.plakaat.activity.content;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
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
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.activity.BaseActivity;
import de.velmevel.plakaat.service2.ContentRequestService;
import de.velmevel.plakaat.fragment.ContentFooterFragment;
import de.velmevel.plakaat.service.gcm.GcmListenerBase;
import de.velmevel.plakaat.view.AnimationDirection;
import de.velmevel.plakaat.view.PlainNotificationClickHandler;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.UiThreadExecutor;
import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;

/**
 * HasViews lets onViewChanged call findViewById on this activity, and OnViewChangedListener lets
 * viewInjector call it back.
 */
public final class ContentEventActivity_
    extends ContentDetailActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Owned by this instance; onCreate makes it current while injectViews registers this activity,
     * and each setContentView overload fires it so onViewChanged binds the views of the new
     * layout.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier viewInjector = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * Builder backed by a plain Context, so startForResult uses the context branches.
     */
    public static ContentEventIntentBuilder intentBuilder(Context context) {
        return new ContentEventIntentBuilder(context);
    }

    /**
     * Runs inside onCreate while viewInjector is the current notifier, so the static registration
     * attaches this activity to viewInjector. The extras are read before super.onCreate, so the
     * parent already sees notificationId, transition and contentUid. savedInstanceState is not
     * used here.
     */
    private void injectViews(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        notificationService = ContentRequestService.getInstance(this);
        notificationOpener = PlainNotificationClickHandler.create(this);
        readExtras();
    }

    /**
     * Searches the support fragment manager and returns null when no fragment with that id is
     * attached.
     */
    private android.support.v4.app.Fragment findFragment(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Builder bound to a support fragment, so a started-for-result activity reports back to that
     * fragment.
     */
    public static ContentEventIntentBuilder intentForFragment(android.support.v4.app.Fragment fragment) {
        return new ContentEventIntentBuilder(fragment);
    }

    /**
     * Copies only keys that are present, so a missing key keeps the field's previous value, and a
     * null bundle changes nothing. The animationDirection and contentUid values must be an
     * AnimationDirection and a Long, or the casts throw ClassCastException. Called from
     * injectViews and again from setIntent.
     */
    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("notificationTrackableToken")) {
                notificationId = extras_.getString("notificationTrackableToken");
            }
            if (extras_.containsKey("animationDirection")) {
                transition = ((AnimationDirection) extras_.getSerializable("animationDirection"));
            }
            if (extras_.containsKey("contentUid")) {
                contentUid = ((Long)(extras_.getSerializable("contentUid")));
            }
        }
    }

    /**
     * The parent call is not made directly. It goes into a Runnable handed to UiThreadExecutor.runTask, and the
     * arguments are final so the Runnable can capture them. Both branches do the same except for
     * the debug log line.
     */
    @Override
    public void showAlert(final String title, final String message, final BaseUtils.Callback<DialogInterface> neutralAction) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s", title, message, neutralAction));
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ContentEventActivity_.super.showAlert(title, message, neutralAction);
                }

            }
            , 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ContentEventActivity_.super.showAlert(title, message, neutralAction);
                }

            }
            , 0);
        }
    }

    /**
     * Same posting to the UI thread as the three-argument overload, with the neutral and the extra
     * action callbacks forwarded unchanged.
     */
    @Override
    public void showAlert(final String title, final String message, final BaseUtils.Callback<DialogInterface> neutralAction, final String actionTitle, final BaseUtils.Callback<DialogInterface> action) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s, actionTitle = %s, action = %s", title, message, neutralAction, actionTitle, action));
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ContentEventActivity_.super.showAlert(title, message, neutralAction, actionTitle, action);
                }

            }
            , 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ContentEventActivity_.super.showAlert(title, message, neutralAction, actionTitle, action);
                }

            }
            , 0);
        }
    }

    /**
     * Overload without a neutral action; it is posted with delay 0 as well, so callers need not be
     * on the UI thread.
     */
    @Override
    public void showAlert(final String title, final String message, final String actionTitle, final BaseUtils.Callback<DialogInterface> action) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, actionTitle = %s, action = %s", title, message, actionTitle, action));
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ContentEventActivity_.super.showAlert(title, message, actionTitle, action);
                }

            }
            , 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ContentEventActivity_.super.showAlert(title, message, actionTitle, action);
                }

            }
            , 0);
        }
    }

    /**
     * Called by viewInjector after each setContentView. The back button listener is attached only
     * when the layout contains that button, and initViews runs after every field here has been
     * assigned.
     */
    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews provider) {
        toolbar = ((Toolbar) provider.findViewById(R.id.toolbar));
        titleView = ((TextView) provider.findViewById(R.id.toolbar_title));
        headerContainer = ((ViewGroup) provider.findViewById(R.id.rootLayout));
        detailsContainer = ((ViewGroup) provider.findViewById(R.id.textContainerL));
        actionButton = ((Button) provider.findViewById(R.id.backBtn));
        imageView = ((ImageView) provider.findViewById(R.id.contentIv));
        blurredImageView = ((ImageView) provider.findViewById(R.id.contentBlurIv));
        overlayView = provider.findViewById(R.id.bgAlphaV);
        typeView = ((TextView) provider.findViewById(R.id.contentTypeTv));
        nameView = ((TextView) provider.findViewById(R.id.titleTv));
        subtitleView = ((TextView) provider.findViewById(R.id.subTitleTv));
        dateView = ((TextView) provider.findViewById(R.id.dateTv));
        locationNameView = ((TextView) provider.findViewById(R.id.locationNameTv));
        addressView = ((TextView) provider.findViewById(R.id.locationPlaceTv));
        contentFragment = ((ContentFooterFragment) findFragment(R.id.contentEventFooterFragment));
        if (actionButton!= null) {
            actionButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    goBack();
                }

            }
            );
        }
        initViews();
    }

    /**
     * Posted to the UI thread like showAlert; the callbacks typed on ProgressDialog and the extra
     * button title are passed through unchanged.
     */
    @Override
    public void showLoadingDialog(final String title, final String message, final BaseUtils.Callback<ProgressDialog> cancelAction, final String additionBtnTitle, final BaseUtils.Callback<ProgressDialog> additionBtnAction) {
        if (log.debugOn) {
            log.debug(String.format("showLoadingDialog: title = %s, msg = %s, cancelAction = %s, additionBtnTitle = %s, additionBtnAction = %s", title, message, cancelAction, additionBtnTitle, additionBtnAction));
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ContentEventActivity_.super.showLoadingDialog(title, message, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }
            , 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ContentEventActivity_.super.showLoadingDialog(title, message, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }
            , 0);
        }
    }

    /**
     * Logs an entry line only when debug is on; both branches finish the same way.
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
     * Goes through the same runTask posting as the dialog calls, so the hide runs on the UI
     * thread.
     */
    @Override
    public void hideLoading() {
        if (log.debugOn) {
            log.debug("hideLoadingDialog: enter");
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ContentEventActivity_.super.hideLoading();
                }

            }
            , 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ContentEventActivity_.super.hideLoading();
                }

            }
            , 0);
        }
    }

    /**
     * With debug on, the parent call is timed and its result and duration are logged in the
     * finally block, so the line is written even if the parent throws, with returnValue_ still
     * null. Example: a parent call that returns true after 3 ms logs return true with duration 3.
     */
    @Override
    protected boolean registerEventBus() {
        boolean result_ = false;
        if (log.debugOn) {
            log.debug("eventBusRegisterIfNeeded: enter");
            Boolean returnValue_ = null;
            long startTime_ = System.currentTimeMillis();
            try {
                returnValue_ = super.registerEventBus();
                result_ = returnValue_;
            } finally {
                long endTime_ = System.currentTimeMillis();
                long duration = (endTime_- startTime_);
                log.debug(String.format("eventBusRegisterIfNeeded() return: %s, duration in ms: %d", returnValue_, duration));
            }
        } else {
            result_ = super.registerEventBus();
        }
        return result_;
    }

    /**
     * The order of steps matters. viewInjector must be current while injectViews registers this
     * activity, and the previous notifier is restored afterwards so the swap covers only this
     * call. setContentView comes after super.onCreate, so the parent's onCreate runs before any
     * view is bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier_ = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectViews(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        setContentView(R.layout.activity_content_event);
    }

    /**
     * Only an entry log when debug is on before the parent's teardown.
     */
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
     * NoSubscriberEvent is what EventBus posts for an event that found no subscriber; it goes to
     * the parent like the others.
     */
    @Override
    @Subscribe
    public void onEvent(NoSubscriberEvent deadEvent) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: deadEvent = %s", deadEvent));
            super.onEvent(deadEvent);
        } else {
            super.onEvent(deadEvent);
        }
    }

    /**
     * Only logs and delegates; extras are read again only when setIntent is called, which this
     * class overrides to call readExtras.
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
     * Mirrors registerEventBus, including the timing and the logging in finally.
     */
    @Override
    protected boolean unregisterEventBus() {
        boolean result_ = false;
        if (log.debugOn) {
            log.debug("eventBusUnregister: enter");
            Boolean returnValue_ = null;
            long startTime_ = System.currentTimeMillis();
            try {
                returnValue_ = super.unregisterEventBus();
                result_ = returnValue_;
            } finally {
                long endTime_ = System.currentTimeMillis();
                long duration = (endTime_- startTime_);
                log.debug(String.format("eventBusUnregister() return: %s, duration in ms: %d", returnValue_, duration));
            }
        } else {
            result_ = super.unregisterEventBus();
        }
        return result_;
    }

    /**
     * Unlike the other posted calls it has no debug branch; the parent toggle is always posted to
     * the UI thread.
     */
    @Override
    void toggleOverlay() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ContentEventActivity_.super.toggleOverlay();
            }

        }
        , 0);
    }

    /**
     * Each overload notifies viewInjector after the layout is set, so views are bound again
     * whichever overload is used.
     */
    @Override
    public void setContentView(int layoutResID) {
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
     * Reads the extras after replacing the intent; keys absent from the new intent keep their old
     * values, since readExtras only copies present keys.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readExtras();
    }

    /**
     * Extends the AndroidAnnotations ActivityIntentBuilder, which supplies intent, context and
     * lastOptions used below.
     */
    public static class ContentEventIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<ContentEventIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ContentEventIntentBuilder(Context context) {
            super(context,ContentEventActivity_.class);
        }

        /**
         * The support fragment is kept so startForResult(requestCode) starts the activity through it rather
         * than through the context.
         */
        public ContentEventIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ContentEventActivity_.class);
            supportFragment = fragment;
        }

        /**
         * Stores the uid under the contentUid key that readExtras reads back as a Long.
         */
        public ContentEventIntentBuilder setContentUid(Long setContentUid) {
            return super.extra("contentUid", setContentUid);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference: support fragment, then platform fragment, then context when it is an
            // Activity. In the last branch context is not an Activity, so startActivity is used and
            // requestCode is not passed on.
            if (supportFragment!= null) {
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
            // In every branch the returned starter wraps the context, not a fragment.
            return new PostActivityStarter(context);
        }

    }

}
