/*
 * Starts and wires up the content web page screen, which extends ContentWebsiteActivity. onCreate
 * installs this activity's view-change notifier and injects the notification services. It reads
 * the contentUid and other intent extras before the superclass's onCreate runs, then restores the
 * previous notifier and sets the layout. Each setContentView variant fires the notifier, and
 * onViewChanged binds the toolbar, title, app bar and web view before calling initViews. Alert,
 * loading and hide-loading requests are posted to the UI thread; lifecycle and bus handlers log
 * when debugging is on and delegate. ContentWebIntentBuilder builds the launching Intent with the
 * contentUid extra.
 */
package de.velmevel.plakaat.activity.content;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.velmevel.app.base.BaseUtils.Callback;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.service2.ContentRequestService;
import de.velmevel.plakaat.activity.BaseActivity;
import de.velmevel.plakaat.service.gcm.GcmListenerBase;
import de.velmevel.plakaat.view.AnimationDirection;
import de.velmevel.plakaat.view.PlainNotificationClickHandler;
import de.velmevel.plakaat.view.widget.PlkWebView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.NoSubscriberEvent;

public final class ContentWebActivity_ extends ContentWebsiteActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Collects the view-change listeners registered while it is installed in onCreate and fires
     * onViewChanged once a content view is set.
     */
    private final OnViewChangedNotifier viewChangeNotifier = new OnViewChangedNotifier();

    /**
     * Entry point for starting this screen from any Context.
     */
    public static ContentWebIntentBuilder intentBuilder(Context context) {
        return new ContentWebIntentBuilder(context);
    }

    /**
     * Entry point for starting this screen from a support fragment, so results are delivered to
     * that fragment.
     */
    public static ContentWebIntentBuilder intentBuilder(android.support.v4.app.Fragment supportFragment) {
        return new ContentWebIntentBuilder(supportFragment);
    }

    /**
     * Each field is overwritten only when its key is present, so a later intent that lacks a key
     * leaves the earlier value in place. Without extras nothing changes.
     */
    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // The "notificationTrackableToken" extra goes to notificationId, the
            // "animationDirection" extra to transition, and the "contentUid" extra to contentUid.
            if (extras_.containsKey("notificationTrackableToken")) {
                notificationId = ((String) extras_.getString("notificationTrackableToken"));
            }
            if (extras_.containsKey("animationDirection")) {
                transition = ((AnimationDirection) extras_.getSerializable("animationDirection"));
            }
            if (extras_.containsKey("contentUid")) {
                contentUid = ((Long) extras_.getSerializable("contentUid"));
            }
        }
    }

    private void injectDependencies(Bundle bundle_) {
        // Registers with whichever notifier is current; onCreate calls this method while
        // viewChangeNotifier is installed, so onViewChanged is tied to this activity's own
        // notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        notificationService = ContentRequestService.getInstance(this);
        notificationOpener = PlainNotificationClickHandler.create(this);
        // Extras are read here, before the superclass's onCreate, so code run from there already
        // sees contentUid and the other fields.
        readExtras();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // replaceNotifier returns the notifier it replaces; it is put back right after the
        // superclass's onCreate, so only registrations made in between go to this activity's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangeNotifier);
        injectDependencies(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout goes through the override below, which fires onViewChanged and binds
        // the views.
        setContentView(R.layout.activity_content_web);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notifier fires after the view tree is in place, so the findViewById lookups in
        // onViewChanged can find the views.
        super.setContentView(layoutResID);
        viewChangeNotifier.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangeNotifier.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangeNotifier.notifyViewChanged(((HasViews) this));
    }

    /**
     * A replaced intent is read again so the fields follow it; keys it lacks keep their old
     * values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readExtras();
    }

    /**
     * The dialog is posted to the UI thread with an empty id and no delay, so callers on any
     * thread may use it and the call returns before the dialog appears. With debugging on, the
     * arguments are logged first; otherwise both branches do the same.
     */
    @Override
    public void showAlert(final String title, final String msg, final Callback<DialogInterface> neutralAction) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s", title, msg, neutralAction));
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ContentWebActivity_.super.showAlert(title, msg, neutralAction);
                }

            }, 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ContentWebActivity_.super.showAlert(title, msg, neutralAction);
                }

            }, 0);
        }
    }

    @Override
    public void showAlert(final String title, final String msg, final Callback<DialogInterface> neutralAction, final String actionTitle, final Callback<DialogInterface> action) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s, actionTitle = %s, action = %s", title, msg, neutralAction, actionTitle, action));
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ContentWebActivity_.super.showAlert(title, msg, neutralAction, actionTitle, action);
                }

            }, 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ContentWebActivity_.super.showAlert(title, msg, neutralAction, actionTitle, action);
                }

            }, 0);
        }
    }

    @Override
    public void showAlert(final String title, final String msg, final String actionTitle, final Callback<DialogInterface> action) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, actionTitle = %s, action = %s", title, msg, actionTitle, action));
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ContentWebActivity_.super.showAlert(title, msg, actionTitle, action);
                }

            }, 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ContentWebActivity_.super.showAlert(title, msg, actionTitle, action);
                }

            }, 0);
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        titleView = ((TextView) hasViews.findViewById(R.id.toolbar_title));
        appBarLayout = ((AppBarLayout) hasViews.findViewById(R.id.appBarLayout));
        webView = ((PlkWebView) hasViews.findViewById(R.id.webView));
        initViews();
    }

    @Override
    public void showLoadingDialog(final String title, final String msg, final Callback<ProgressDialog> cancelAction, final String additionBtnTitle, final Callback<ProgressDialog> additionBtnAction) {
        if (log.debugOn) {
            log.debug(String.format("showLoadingDialog: title = %s, msg = %s, cancelAction = %s, additionBtnTitle = %s, additionBtnAction = %s", title, msg, cancelAction, additionBtnTitle, additionBtnAction));
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ContentWebActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }, 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ContentWebActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }, 0);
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
    public void hideLoading() {
        if (log.debugOn) {
            log.debug("hideLoadingDialog: enter");
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ContentWebActivity_.super.hideLoading();
                }

            }, 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ContentWebActivity_.super.hideLoading();
                }

            }, 0);
        }
    }

    @Override
    protected boolean registerEventBus() {
        if (log.debugOn) {
            log.debug("eventBusRegisterIfNeeded: enter");
            Boolean result = null;
            long duration = System.currentTimeMillis();
            try {
                result = super.registerEventBus();
                return result;
            } finally {
                duration = System.currentTimeMillis() - duration;
                log.debug(String.format("eventBusRegisterIfNeeded() return: %s, duration in ms: %d", result, duration));
            }
        } else {
            return super.registerEventBus();
        }
    }

    @Override
    protected boolean unregisterEventBus() {
        if (log.debugOn) {
            log.debug("eventBusUnregister: enter");
            Boolean result = null;
            long duration = System.currentTimeMillis();
            try {
                result = super.unregisterEventBus();
                return result;
            } finally {
                duration = System.currentTimeMillis() - duration;
                log.debug(String.format("eventBusUnregister() return: %s, duration in ms: %d", result, duration));
            }
        } else {
            return super.unregisterEventBus();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The screen's menu is inflated before the superclass runs, so its items come first.
        getMenuInflater().inflate(R.menu.menu_content_web, menu);
        return super.onCreateOptionsMenu(menu);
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

    @Subscribe
    @Override
    public void onEvent(final BaseActivity.AlertEvent event) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    @Subscribe
    @Override
    public void onEvent(final GcmListenerBase.GcmEvent event) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    @Subscribe
    @Override
    public void onEvent(final BaseActivity.ProgressEvent event) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    @Subscribe
    @Override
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The open-in-browser item is handled here and consumed by returning true; every other
        // item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_url_open_in_browser:
                openInBrowser();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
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
     * Intent builder for this screen; an instance can launch the screen either for a result or
     * plainly through the base builder.
     */
    public static class ContentWebIntentBuilder
            extends ActivityIntentBuilder<ContentWebIntentBuilder> {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public ContentWebIntentBuilder(Context context) {
            super(context, ContentWebActivity_.class);
        }

        /**
         * The fragment's activity serves as the context, and the fragment is kept so
         * startForResult can launch from it.
         */
        public ContentWebIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ContentWebActivity_.class);
            supportFragment = fragment;
        }

        /**
         * Stores the uid under "contentUid", the same key readExtras reads with getSerializable.
         */
        public ContentWebIntentBuilder setContentUid(Long contentUid) {
            return super.extra("contentUid", contentUid);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
