/*
 * Gets ImageDetailActivity ready for the activity_image_stage layout. Services are injected and
 * the imageUid, transition and notification extras are read before the superclass onCreate runs;
 * views are bound when the layout is set. Setting any content view fires the per-instance
 * notifier, whose onViewChanged binds ten view fields, hooks the back and delete buttons to goBack
 * and deleteImage, then runs initViews. Dialog calls are posted to the main thread through
 * UiThreadExecutor. Lifecycle, event-bus and subscriber methods log when debugging is on and then
 * defer to the superclass. Image results arrive as DaoManager.ImageHolder events delivered on the
 * main thread, and IntentBuilder starts the activity from a Context or a support fragment.
 */
package de.velmevel.plakaat.activity;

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

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.base.BaseUtils.Callback;
import de.velmevel.plakaat.service2.AsyncImageRecognitionService;
import de.velmevel.plakaat.service2.ContentRequestService;
import de.velmevel.plakaat.service.gcm.GcmListenerBase;
import de.velmevel.plakaat.view.AnimationDirection;
import de.velmevel.plakaat.view.PlainNotificationClickHandler;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the view listener. Both builder factories target this class, so this is the
 * class to launch.
 */
public final class ImageStageActivty_
    extends ImageDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener registered in init_, plus any registered while onCreate keeps it current.
     * Each setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Injection and extras come first, then super.onCreate, then the layout. Because updateViews
     * sets imageUid inside init_, the superclass onCreate can already use it. This class binds no
     * view field until setContentView on the last line runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered during init_ go to this activity's notifier; the previous one is restored afterwards
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(de.velmevel.plakaat.R.layout.activity_image_stage);
    }

    /**
     * imageService comes from the AsyncImageRecognitionService singleton accessor. updateViews
     * here only copies intent extras into fields and touches no view.
     */
    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier that onCreate has just made current, which is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        notificationService = ContentRequestService.getInstance(this);
        notificationOpener = PlainNotificationClickHandler.create(this);
        imageService = AsyncImageRecognitionService.getInstance(this);
        updateViews();
    }

    /**
     * Each overload lets the superclass install the view first, then fires the notifier, so
     * onViewChanged binds against the hierarchy just set.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Support-fragment form: the result goes back to that fragment.
     */
    public static ImageStageActivty_.IntentBuilder builder(android.support.v4.app.Fragment supportFragment) {
        return new ImageStageActivty_.IntentBuilder(supportFragment);
    }

    /**
     * Context form. startForResult uses ActivityCompat when the context is an Activity, and
     * otherwise falls back to startActivity and drops the request code.
     */
    public static ImageStageActivty_.IntentBuilder builder(Context context) {
        return new ImageStageActivty_.IntentBuilder(context);
    }

    /**
     * Any lookup returns null when the current layout lacks the id. initViews runs last so that it
     * sees every field bound here.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(de.velmevel.plakaat.R.id.toolbar));
        titleView = ((TextView) hasViews.findViewById(de.velmevel.plakaat.R.id.toolbar_title));
        container = ((ViewGroup) hasViews.findViewById(de.velmevel.plakaat.R.id.rootLayout));
        actionButton = ((Button) hasViews.findViewById(de.velmevel.plakaat.R.id.backBtn));
        imageView = ((ImageView) hasViews.findViewById(de.velmevel.plakaat.R.id.contentIv));
        overlay = ((View) hasViews.findViewById(de.velmevel.plakaat.R.id.bgAlphaV));
        titleText = ((TextView) hasViews.findViewById(de.velmevel.plakaat.R.id.titleTv));
        detailText = ((TextView) hasViews.findViewById(de.velmevel.plakaat.R.id.msgTv));
        stageText = ((TextView) hasViews.findViewById(de.velmevel.plakaat.R.id.msgTvUnknownImg));
        deleteButton = ((Button) hasViews.findViewById(de.velmevel.plakaat.R.id.deleteButton));
        // The view with id backBtn is held in actionButton, and its click runs goBack. The null
        // check lets a layout without it get no listener instead of throwing.
        if (actionButton!= null) {
            actionButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImageStageActivty_.this.goBack();
                }

            }
            );
        }
        // A click on deleteButton runs deleteImage. As with the back button, a missing view simply
        // gets no listener.
        if (deleteButton!= null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImageStageActivty_.this.deleteImage();
                }

            }
            );
        }
        initViews();
    }

    /**
     * Copies notificationTrackableToken, animationDirection and imageUid into fields, each only
     * when its key exists. Keys missing from a later intent keep their old values, and a null
     * bundle changes nothing. Example: a new intent with just imageUid 42 sets imageUid to 42 and
     * keeps the previous transition and notificationId.
     */
    private void updateViews() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("notificationTrackableToken")) {
                notificationId = ((String) extras_.getString("notificationTrackableToken"));
            }
            if (extras_.containsKey("animationDirection")) {
                transition = ((AnimationDirection) extras_.getSerializable("animationDirection"));
            }
            if (extras_.containsKey("imageUid")) {
                // Matches the builder's imageUid setter, which stores a boxed Long. A stored null
                // gives a null field.
                imageUid = ((Long) extras_.getSerializable("imageUid"));
            }
        }
    }

    /**
     * getIntent() now returns newIntent, so updateViews reads its extras.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        updateViews();
    }

    /**
     * Both branches post the superclass call to the main thread with no delay; debug mode only
     * adds a log line. The qualified ImageStageActivty_.super form is needed inside the anonymous
     * Runnable to reach the activity's superclass and not the Runnable's.
     */
    @Override
    public void hideLoading() {
        if (log.debugOn) {
            log.debug("hideLoadingDialog: enter");
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ImageStageActivty_.super.hideLoading();
                }

            }, 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ImageStageActivty_.super.hideLoading();
                }

            }, 0);
        }
    }

    /**
     * All five arguments are final so the Runnable can carry them to the main thread. The
     * superclass receives them unchanged, nulls included.
     */
    @Override
    public void showLoadingDialog(final String title, final String msg, final Callback<ProgressDialog> cancelAction, final String additionBtnTitle, final Callback<ProgressDialog> additionBtnAction) {
        if (log.debugOn) {
            log.debug(String.format("showLoadingDialog: title = %s, msg = %s, cancelAction = %s, additionBtnTitle = %s, additionBtnAction = %s", title, msg, cancelAction, additionBtnTitle, additionBtnAction));
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ImageStageActivty_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }, 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ImageStageActivty_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }, 0);
        }
    }

    /**
     * Form with only a neutral callback, posted like the other dialog calls.
     */
    @Override
    public void showAlert(final String title, final String msg, final Callback<DialogInterface> neutralAction) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s", title, msg, neutralAction));
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ImageStageActivty_.super.showAlert(title, msg, neutralAction);
                }

            }, 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ImageStageActivty_.super.showAlert(title, msg, neutralAction);
                }

            }, 0);
        }
    }

    /**
     * Form with a neutral callback plus a titled action, passed on in the same order.
     */
    @Override
    public void showAlert(final String title, final String msg, final Callback<DialogInterface> neutralAction, final String actionTitle, final Callback<DialogInterface> action) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s, actionTitle = %s, action = %s", title, msg, neutralAction, actionTitle, action));
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ImageStageActivty_.super.showAlert(title, msg, neutralAction, actionTitle, action);
                }

            }, 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ImageStageActivty_.super.showAlert(title, msg, neutralAction, actionTitle, action);
                }

            }, 0);
        }
    }

    /**
     * Form with a titled action and no neutral callback.
     */
    @Override
    public void showAlert(final String title, final String msg, final String actionTitle, final Callback<DialogInterface> action) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, actionTitle = %s, action = %s", title, msg, actionTitle, action));
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ImageStageActivty_.super.showAlert(title, msg, actionTitle, action);
                }

            }, 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ImageStageActivty_.super.showAlert(title, msg, actionTitle, action);
                }

            }, 0);
        }
    }

    /**
     * Closing the activity is left entirely to the superclass; only a debug line is added.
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
     * The debug branch measures wall-clock time around the superclass call and logs it in finally,
     * so a call that throws still logs, with result null. Example: a false result after 2 ms logs
     * "return: false, duration in ms: 2".
     */
    @Override
    protected boolean registerEventBus() {
        if (log.debugOn) {
            log.debug("eventBusRegisterIfNeeded: enter");
            long timingStart = System.currentTimeMillis();
            Boolean result = null;
            try {
                result = super.registerEventBus();
                return result;
            } finally {
                long executionTime = (System.currentTimeMillis() - timingStart);
                log.debug(String.format("eventBusRegisterIfNeeded() return: %s, duration in ms: %d", result, executionTime));
            }
        } else {
            return super.registerEventBus();
        }
    }

    /**
     * Same timing pattern as registerEventBus. The boxed result is unboxed on return.
     */
    @Override
    protected boolean unregisterEventBus() {
        if (log.debugOn) {
            log.debug("eventBusUnregister: enter");
            long timingStart = System.currentTimeMillis();
            Boolean result = null;
            try {
                result = super.unregisterEventBus();
                return result;
            } finally {
                long executionTime = (System.currentTimeMillis() - timingStart);
                log.debug(String.format("eventBusUnregister() return: %s, duration in ms: %d", result, executionTime));
            }
        } else {
            return super.unregisterEventBus();
        }
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver image results on the main thread, so the superclass
     * handler may touch views. The handlers below have no threadMode and run on the posting
     * thread.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final DaoManager.ImageHolder imageHolder) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", imageHolder));
            super.onEvent(imageHolder);
        } else {
            super.onEvent(imageHolder);
        }
    }

    @Override
    @Subscribe
    public void onEvent(final BaseActivity.ProgressEvent event) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    /**
     * Push events are logged and passed unchanged to the superclass.
     */
    @Override
    @Subscribe
    public void onEvent(final GcmListenerBase.GcmEvent event) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    @Override
    @Subscribe
    public void onEvent(final BaseActivity.AlertEvent event) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    /**
     * EventBus posts a NoSubscriberEvent when a posted event reached no subscriber. This override
     * only logs it before the superclass sees it.
     */
    @Override
    @Subscribe
    public void onEvent(final org.greenrobot.eventbus.NoSubscriberEvent deadEvent) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: deadEvent = %s", deadEvent));
            super.onEvent(deadEvent);
        } else {
            super.onEvent(deadEvent);
        }
    }

    /**
     * Does not call setIntent itself, so updateViews runs again only if the superclass onNewIntent
     * calls setIntent.
     */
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
     * This and the lifecycle overrides below only add a debug line, so the superclass order of
     * work is unchanged.
     */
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

    /**
     * Builds intents aimed at ImageStageActivty_. Its only extra setter writes imageUid, the key
     * updateViews reads.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<ImageStageActivty_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        /**
         * Keeps no fragment, so startForResult goes to the context branches.
         */
        public IntentBuilder(Context context) {
            super(context, ImageStageActivty_.class);
        }

        /**
         * The fragment's host activity becomes the context. Keeping the fragment lets
         * startForResult deliver the result through it.
         */
        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ImageStageActivty_.class);
            supportFragment = fragment;
        }

        public ImageStageActivty_.IntentBuilder imageUid(Long imageUid) {
            return super.extra("imageUid", imageUid);
        }

        /**
         * Checks the support fragment first, then the platform fragment, then whether the context
         * is an Activity. Example: builder(getApplicationContext()).startForResult(7) reaches
         * context.startActivity, which takes no request code, so code 7 never comes back as a
         * result. The support-fragment path does not pass lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
            // Wraps the builder's context for calls made after the start.
            return new PostActivityStarter(context);
        }

    }

}
