/*
 * Concrete swipeable notification item that inflates the notification item layout into itself and
 * looks up the child views. These include the root layout that carries the touch listener. In
 * debug mode it logs event bus registration, unregistration and events with timings. The
 * constructor registers this view on its own notifier, onFinishInflate inflates once and fires the
 * notifier, and onViewChanged then fills the fields. Both bindNotification and bindWithGestures
 * read these fields, so the view must come from create, or have finished inflating, before
 * binding.
 */
package de.velmevel.plakaat.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.app.context.persistence.DaoManager.NotificationHolder;
import de.velmevel.plakaat.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SwipeableContentNotificationView extends SwipeableNotificationView implements org.androidannotations.api.view.OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public SwipeableContentNotificationView(Context context) {
        super(context);
        init_();
    }

    /**
     * Runs onFinishInflate right away, so callers get a view whose fields, rootLayout among them,
     * are already set.
     */
    public static SwipeableNotificationView create(Context context) {
        SwipeableContentNotificationView instance = new SwipeableContentNotificationView(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Registration targets the current static notifier, so this instance's notifier is put in
        // place just for the call and the previous one is restored.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        contentImageView = (ImageView) hasViews.findViewById(R.id.contentIv);
        backgroundAlphaView = hasViews.findViewById(R.id.bgAlphaV);
        notificationTypeIcon = (ImageView) hasViews.findViewById(R.id.notificationTypeIv);
        titleTextView = (TextView) hasViews.findViewById(R.id.titleTv);
        messageTextView = (TextView) hasViews.findViewById(R.id.msgTv);
        // rootLayout is looked up by id in the inflated layout; without it, bindWithGestures fails
        // when it sets the touch listener.
        rootLayout = (ViewGroup) hasViews.findViewById(R.id.rootLayout);
    }

    @Override
    protected boolean registerEventBus() {

        if (logger.debugOn) {
            // Null until the super call returns, so a throwing call is logged with null.
            Boolean b = null;
            logger.debug("eventBusRegisterIfNeeded: enter");
            long start = System.currentTimeMillis();
            try {
                b = super.registerEventBus();
                return b.booleanValue();
            } finally {
                // Measured in finally so the duration is logged whether the call returns or
                // throws.
                long dur = System.currentTimeMillis() - start;
                logger.debug(String.format("eventBusRegisterIfNeeded() return: %s, duration in ms: %d", new Object[] { b,
                        Long.valueOf(dur) }));
            }
        }

        return super.registerEventBus();
    }

    @Override
    protected boolean unregisterEventBus() {

        if (logger.debugOn) {
            Boolean b = null;
            logger.debug("eventBusUnregister: enter");
            long start = System.currentTimeMillis();
            try {
                b = super.unregisterEventBus();
                return b.booleanValue();
            } finally {
                long dur = System.currentTimeMillis() - start;
                logger.debug(String.format("eventBusUnregister() return: %s, duration in ms: %d", new Object[] { b,
                        Long.valueOf(dur) }));
            }
        }

        return super.unregisterEventBus();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotificationHolder holder) {

        // Logging is the only difference between the branches; both delegate to super.onEvent.
        if (logger.debugOn) {
            logger.debug(String.format("onEvent: event = %s", new Object[] { holder }));
            super.onEvent(holder);
        } else {
            super.onEvent(holder);
        }
    }

    @Override
    public void onFinishInflate() {
        // Inflates only on the first call, so create and a later framework call do not add the
        // layout twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_listitem_notification, this);
            // View.findViewById is final and generic, so the view hands a HasViews over itself.
            onViewChangedNotifier_.notifyViewChanged(new org.androidannotations.api.view.HasViews() {
                public android.view.View findViewById(int id) {
                    return SwipeableContentNotificationView.this.findViewById(id);
                }
            });
        }
        super.onFinishInflate();
    }
}
