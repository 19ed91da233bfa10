/*
 * Concrete notification list item that inflates the item layout into itself and looks up the five
 * child views into the fields NotificationItemView binds against. It also wraps event bus
 * registration and event delivery with debug logging and timings. The constructor registers this
 * view as listener on its own notifier. onFinishInflate then inflates once and fires the notifier,
 * which calls onViewChanged to fill the fields. Because bindNotification reads those fields, a
 * view must go through create or onFinishInflate before it is bound.
 */
package de.velmevel.plakaat.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.app.context.persistence.DaoManager.NotificationHolder;
import de.velmevel.plakaat.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ContentNotificationView extends NotificationItemView implements org.androidannotations.api.view.OnViewChangedListener {
	private boolean alreadyInflated_ = false;

	private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

	public ContentNotificationView(Context context) {
		super(context);
		init_();
	}

	/**
	 * Calls onFinishInflate itself, so the returned view already has its child fields set.
	 */
	public static NotificationItemView create(Context context) {
		ContentNotificationView instance = new ContentNotificationView(context);
		instance.onFinishInflate();
		return instance;
	}

	private void init_() {
		// The static registration goes to whichever notifier is current, so this view's own
		// notifier is swapped in for the call and the previous one is restored afterwards.
		org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
		org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
		org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
		this.contentImageView = ((ImageView) hasViews.findViewById(R.id.contentIv));
		this.backgroundAlphaView = hasViews.findViewById(R.id.bgAlphaV);
		this.notificationTypeIcon = ((ImageView) hasViews.findViewById(R.id.notificationTypeIv));
		this.titleTextView = ((TextView) hasViews.findViewById(R.id.titleTv));
		this.messageTextView = ((TextView) hasViews.findViewById(R.id.msgTv));
	}

	@Override
	protected boolean registerEventBus() {

		if (this.logger.debugOn) {
			// Starts as null so the finally block logs null when the super call throws.
			Boolean b = null;
			this.logger.debug("eventBusRegisterIfNeeded: enter");
			long start = System.currentTimeMillis();
			try {
				b = super.registerEventBus();
				return b.booleanValue();
			} finally {
				long dur = System.currentTimeMillis() - start;
				this.logger.debug(String
						.format("eventBusRegisterIfNeeded() return: %s, duration in ms: %d", new Object[] { b, Long.valueOf(dur) }));
			}
		}

		return super.registerEventBus();
	}

	@Override
	protected boolean unregisterEventBus() {

		if (this.logger.debugOn) {
			Boolean b = null;
			this.logger.debug("eventBusUnregister: enter");
			long start = System.currentTimeMillis();
			try {
				b = super.unregisterEventBus();
				return b.booleanValue();
			} finally {
				long dur = System.currentTimeMillis() - start;
				this.logger.debug(String
						.format("eventBusUnregister() return: %s, duration in ms: %d", new Object[] { b, Long.valueOf(dur) }));
			}
		}

		return super.unregisterEventBus();
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(NotificationHolder holder) {

		// Both branches call super.onEvent; the debug branch only logs the event first.
		if (this.logger.debugOn) {
			this.logger.debug(String.format("onEvent: event = %s", new Object[] { holder }));
			super.onEvent(holder);
		}
		else {
			super.onEvent(holder);
		}
	}

	@Override
	public void onFinishInflate() {
		// Guard so the layout is inflated and the fields are looked up only once, even when create
		// and the framework both call this method.
		if (!this.alreadyInflated_) {
			this.alreadyInflated_ = true;
			inflate(getContext(), R.layout.view_listitem_notification, this);
			// View.findViewById is final and generic, so the view hands a HasViews over itself.
			this.onViewChangedNotifier_.notifyViewChanged(new org.androidannotations.api.view.HasViews() {
				public android.view.View findViewById(int id) {
					return ContentNotificationView.this.findViewById(id);
				}
			});
		}
		super.onFinishInflate();
	}
}
