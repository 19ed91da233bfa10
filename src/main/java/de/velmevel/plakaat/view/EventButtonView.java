package de.velmevel.plakaat.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.plakaat.R;

/**
 * Just a icon plus label, inflated from view_event_button
 * @see de.velmevel.plakaat.view.SelectableItemView
 */
public final class EventButtonView extends SelectableItemView implements org.a.a.c.a_2, org.a.a.c.b {

	private boolean alreadyInflated = false;
	private final org.a.a.c.c onViewChangedNotifier = new org.a.a.c.c();

	public EventButtonView(Context context) {
		super(context);
		init();
	}

	/**
	 * Views made in code get no inflate callback, so build calls onFinishInflate itself to inflate
	 * the layout and find the children before returning.
	 */
	public static SelectableItemView build(Context context) {
		EventButtonView instance = new EventButtonView(context);
		instance.onFinishInflate();
		return instance;
	}

	private void init() {
		org.a.a.c.c previousNotifier = org.a.a.c.c.a(onViewChangedNotifier);
		org.a.a.c.c.a((org.a.a.c.b) this);
		org.a.a.c.c.a(previousNotifier);
	}

	/**
	 * Sets the fields that SelectableItemView.bind uses, looked up inside view_event_button.
	 */
	@Override
	public void a(org.a.a.c.a_2 hasViews) {
		iconView = (ImageView) hasViews.findViewById(R.id.iconIv);
		labelView = (TextView) hasViews.findViewById(R.id.labelTv);
	}

	@Override
	public void onFinishInflate() {
		// onFinishInflate can run from build and again from the framework; the flag inflates the
		// layout only once, so children are not added twice. super still runs every time.
		if (!alreadyInflated) {
			alreadyInflated = true;
			inflate(getContext(), R.layout.view_event_button, this);
			onViewChangedNotifier.a((org.a.a.c.a_2) this);
		}
		super.onFinishInflate();
	}
}
