/*
 * Builds a tappable icon-and-label button by inflating view_event_button into itself and wiring
 * the two child views into the fields that SelectableItemView.bind fills. The constructor
 * registers the view with its own change notifier. onFinishInflate inflates the layout once and
 * then notifies that notifier, which calls onViewChanged to look up the children. Use build, or
 * otherwise make sure onFinishInflate runs, before calling bind.
 */
package de.velmevel.plakaat.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.plakaat.R;

/**
 * Just a icon plus label, inflated from view_event_button
 * @see de.velmevel.plakaat.view.SelectableItemView
 */
public final class EventButtonView extends SelectableItemView implements org.androidannotations.api.view.OnViewChangedListener {

	private boolean alreadyInflated = false;
	private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

	public EventButtonView(Context context) {
		super(context);
		init();
	}

	/**
	 * A view built in code is not inflated from XML, so onFinishInflate would never run by itself;
	 * build calls it so the child views exist.
	 */
	public static SelectableItemView build(Context context) {
		EventButtonView instance = new EventButtonView(context);
		instance.onFinishInflate();
		return instance;
	}

	private void init() {
		// Swaps this instance's notifier in as the current one, registers this view on it, and
		// restores the previous notifier, so the registration goes to this view's own notifier.
		org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
		org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
		org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
		// These ids must exist in view_event_button, or the fields stay null and bind fails.
		iconView = (ImageView) hasViews.findViewById(R.id.iconIv);
		labelView = (TextView) hasViews.findViewById(R.id.labelTv);
	}

	@Override
	public void onFinishInflate() {
		// The flag makes a second call, for example from build and then from the framework, skip
		// inflating the children again.
		if (!alreadyInflated) {
			alreadyInflated = true;
			inflate(getContext(), R.layout.view_event_button, this);
			// View.findViewById is final and generic, so the view hands a HasViews over itself.
			onViewChangedNotifier.notifyViewChanged(new org.androidannotations.api.view.HasViews() {
				public android.view.View findViewById(int id) {
					return EventButtonView.this.findViewById(id);
				}
			});
		}
		super.onFinishInflate();
	}
}
