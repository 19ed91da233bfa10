/*
 * Gets EventChooserActivity ready before it runs: the services, the list adapter and the intent
 * extras are all set before the superclass onCreate. It also looks up views each time a content
 * view is set. Control runs onCreate → init_ (injection and readIntentExtras) → super.onCreate →
 * setContentView → the notifier → onViewChanged. onViewChanged binds the toolbar, title and list,
 * sends list clicks to listViewItemClicked and then calls initViews. Dialog methods are passed
 * through UiThreadExecutor to the main thread. Lifecycle, event-bus and click methods call
 * straight through to the superclass, after a debug log line when debugging is on. The nested
 * IntentBuilder writes the extras that readIntentExtras later reads back.
 */
package de.velmevel.plakaat.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.velmevel.app.base.BaseUtils.Callback;
import de.velmevel.plakaat.adapter.ContextEventListAdapter;
import de.velmevel.plakaat.service2.BookmarkService;
import de.velmevel.plakaat.service2.ContentRequestService;
import de.velmevel.plakaat.domain.Event;
import de.velmevel.plakaat.fragment.ContentFooterFragment;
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

/**
 * Concrete activity behind EventChooserActivity. It injects the services and adapter, reads intent
 * extras, binds views, and runs dialog calls on the main thread. When log.debugOn is set, it logs
 * each overridden call before delegating.
 */
public final class EventChooserActivity_
    extends EventChooserActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. This activity registers on it during init_, and every setContentView
     * overload fires it, so replacing the content view runs view binding again.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * init_ runs before super.onCreate, so the injected fields and the fields taken from extras
     * already hold values when the superclass onCreate runs. The layout is set last, after the
     * previous notifier is restored. Setting it triggers onViewChanged and so initViews, which
     * means this class has bound no view field while super.onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered during init_ go to this activity's notifier; the previous one is restored afterwards
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(de.velmevel.plakaat.R.layout.activity_event_chooser);
    }

    /**
     * Fills the service, click-handler and adapter fields from static factories, passing this
     * activity as context, then reads the extras. It touches no views, because none exist yet.
     */
    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        notificationService = ContentRequestService.getInstance(this);
        notificationOpener = PlainNotificationClickHandler.create(this);
        adapter = ContextEventListAdapter.create(this);
        userContentService = BookmarkService.getInstance(this);
        readIntentExtras();
    }

    /**
     * Each overload fires the notifier only after the superclass has installed the view, so
     * findViewById in onViewChanged sees the new hierarchy.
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
     * The fragment's host activity becomes the builder's context, and the fragment itself later
     * starts the activity for a result.
     */
    public static EventChooserActivity_.IntentBuilder builder(android.support.v4.app.Fragment supportFragment) {
        return new EventChooserActivity_.IntentBuilder(supportFragment);
    }

    /**
     * Rebinds all three view fields on every notification. If the current layout lacks an id, that
     * field is left null. initViews runs after binding whether or not the list was found.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(de.velmevel.plakaat.R.id.toolbar));
        titleView = ((TextView) hasViews.findViewById(de.velmevel.plakaat.R.id.toolbar_title));
        eventList = ((ListView) hasViews.findViewById(de.velmevel.plakaat.R.id.listView));
        // A layout without the list gets no click listener instead of throwing.
        if (eventList!= null) {
            eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
                    // Takes the adapter's item at the clicked position and casts it to Event, so
                    // the adapter behind the list must hold Event items. The row id is not used.
                    EventChooserActivity_.this.listViewItemClicked(((Event) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        initViews();
    }

    /**
     * Copies up to four extras into fields, each only when its key is present. A key missing from
     * the intent leaves that field's earlier value in place, and a null bundle changes nothing.
     * Example: a new intent that carries only contentUid updates contentUid and keeps the old
     * notificationId, transition and eventFragmentType.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("notificationTrackableToken")) {
                notificationId = ((String) extras_.getString("notificationTrackableToken"));
            }
            if (extras_.containsKey("animationDirection")) {
                transition = ((AnimationDirection) extras_.getSerializable("animationDirection"));
            }
            if (extras_.containsKey("eventButtonTypeClass")) {
                // The unchecked cast relies on the stored value being a FooterAction subclass. The
                // builder's eventButtonType setter writes this key.
                eventFragmentType = ((Class<? extends ContentFooterFragment.FooterAction> ) extras_.getSerializable("eventButtonTypeClass"));
            }
            if (extras_.containsKey("contentUid")) {
                // Read as a Serializable and cast to Long, matching the boxed Long that the
                // builder's contentUid setter stores. A key that is present but holds null sets
                // the field to null.
                contentUid = ((Long) extras_.getSerializable("contentUid"));
            }
        }
    }

    /**
     * getIntent() now returns newIntent, so readIntentExtras picks up its extras.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    /**
     * Both branches post the same superclass call to the main thread through UiThreadExecutor with
     * zero delay; they differ only in the debug line. Inside the anonymous Runnable the qualified
     * EventChooserActivity_.super form is needed, because a plain super there would refer to the
     * Runnable's own superclass.
     */
    @Override
    public void hideLoading() {
        if (log.debugOn) {
            log.debug("hideLoadingDialog: enter");
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    EventChooserActivity_.super.hideLoading();
                }

            }, 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    EventChooserActivity_.super.hideLoading();
                }

            }, 0);
        }
    }

    /**
     * The arguments are final so the posted Runnable can pass them unchanged, nulls included, to
     * the superclass on the main thread. Nothing flows back to the caller.
     */
    @Override
    public void showLoadingDialog(final String title, final String msg, final Callback<ProgressDialog> cancelAction, final String additionBtnTitle, final Callback<ProgressDialog> additionBtnAction) {
        if (log.debugOn) {
            log.debug(String.format("showLoadingDialog: title = %s, msg = %s, cancelAction = %s, additionBtnTitle = %s, additionBtnAction = %s", title, msg, cancelAction, additionBtnTitle, additionBtnAction));
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    EventChooserActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }, 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    EventChooserActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }, 0);
        }
    }

    /**
     * Form with only a neutral callback, posted to the main thread like the other dialog calls.
     */
    @Override
    public void showAlert(final String title, final String msg, final Callback<DialogInterface> neutralAction) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s", title, msg, neutralAction));
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    EventChooserActivity_.super.showAlert(title, msg, neutralAction);
                }

            }, 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    EventChooserActivity_.super.showAlert(title, msg, neutralAction);
                }

            }, 0);
        }
    }

    /**
     * Form with a neutral callback and a titled action. All five values reach the superclass in
     * the same order.
     */
    @Override
    public void showAlert(final String title, final String msg, final Callback<DialogInterface> neutralAction, final String actionTitle, final Callback<DialogInterface> action) {
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s, actionTitle = %s, action = %s", title, msg, neutralAction, actionTitle, action));
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    EventChooserActivity_.super.showAlert(title, msg, neutralAction, actionTitle, action);
                }

            }, 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    EventChooserActivity_.super.showAlert(title, msg, neutralAction, actionTitle, action);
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
                    EventChooserActivity_.super.showAlert(title, msg, actionTitle, action);
                }

            }, 0);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    EventChooserActivity_.super.showAlert(title, msg, actionTitle, action);
                }

            }, 0);
        }
    }

    /**
     * With debugging on, times the superclass call and logs its result in finally, so the line is
     * written even when the call throws; in that case result is still null and the log shows null.
     * Example: a call that returns true after 4 ms logs "return: true, duration in ms: 4".
     */
    @Override
    protected boolean registerEventBus() {
        if (log.debugOn) {
            log.debug("eventBusRegisterIfNeeded: enter");
            long timingStart = System.currentTimeMillis();
            // Boxed so that null can mark a call that threw before assigning a value.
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
     * Same timing and logging as registerEventBus, around the superclass unregistration. The boxed
     * result is unboxed on return.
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
     * No threadMode is given, so EventBus delivers this on the thread that posted the event, and
     * the superclass handler runs there.
     */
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
     * Logs and passes push events to the superclass handler unchanged.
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
     * Does not call setIntent itself, so readIntentExtras runs again only if the superclass
     * onNewIntent calls setIntent.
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
     * This and the lifecycle overrides below only add a debug line before delegating, so the
     * superclass order of work is unchanged.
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
     * Package-private override, reached from the list's click listener in onViewChanged. The event
     * is logged through its toString before the superclass handles it.
     */
    @Override
    void listViewItemClicked(final Event event) {
        if (log.debugOn) {
            log.debug(String.format("listViewItemClicked: event = %s", event));
            super.listViewItemClicked(event);
        } else {
            super.listViewItemClicked(event);
        }
    }

    /**
     * Builds the Intent that targets EventChooserActivity_, putting extras under the same keys
     * that readIntentExtras checks.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<EventChooserActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        /**
         * Uses the support fragment's host activity as the context and keeps the fragment so that
         * startForResult can route the result back to it.
         */
        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EventChooserActivity_.class);
            supportFragment = fragment;
        }

        /**
         * Stores the class object itself as a Serializable extra under eventButtonTypeClass.
         */
        public EventChooserActivity_.IntentBuilder eventButtonType(Class<? extends ContentFooterFragment.FooterAction> eventButtonTypeClass) {
            return super.extra("eventButtonTypeClass", eventButtonTypeClass);
        }

        public EventChooserActivity_.IntentBuilder contentUid(Long contentUid) {
            return super.extra("contentUid", contentUid);
        }

        /**
         * Chooses the starter in this order: support fragment, platform fragment, Activity
         * context, any other context. Only the last path uses startActivity, which takes no
         * request code, so that path returns no result. The support-fragment path does not pass
         * lastOptions.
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
