/*
 * Extends ImageRecognizingView by inflating view_image_recognizing_view into itself and binding
 * photoView, statusIcon and statusText from that layout. The constructor registers the view with
 * its own OnViewChangedNotifier. onFinishInflate inflates the layout once and fires that notifier,
 * which calls onViewChanged to look up the child views.
 */
package de.velmevel.plakaat.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.plakaat.R;

/**
 * Builds its own layout in code. Use create(), which runs onFinishInflate once so the child views
 * are bound before the instance is returned.
 */
public final class ImageRecognizingView_ extends ImageRecognizingView implements org.androidannotations.api.view.OnViewChangedListener {
	/**
	 * Stops a second onFinishInflate call from inflating the layout again and adding a duplicate
	 * set of children.
	 */
	private boolean alreadyInflated_ = false;

	private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

	public ImageRecognizingView_(Context context) {
		super(context);
		init_();
	}

	public static ImageRecognizingView create(Context context) {
		ImageRecognizingView_ instance = new ImageRecognizingView_(context);
		instance.onFinishInflate();
		return instance;
	}

	private void init_() {
		// The global notifier is swapped for this view's own just long enough to register, then
		// the previous one is restored, so other views being built keep theirs.
		org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
		org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
		org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
		this.photoView = ((ImageView) hasViews.findViewById(R.id.imageIv));
		this.statusIcon = ((ImageView) hasViews.findViewById(R.id.resultIconIv));
		this.statusText = ((TextView) hasViews.findViewById(R.id.loadingTv));
	}

	@Override
	public void onFinishInflate() {
		if (!this.alreadyInflated_) {
			this.alreadyInflated_ = true;
			inflate(getContext(), R.layout.view_image_recognizing_view, this);
			// View.findViewById is final and generic, so the view hands a HasViews over itself.
			this.onViewChangedNotifier_.notifyViewChanged(new org.androidannotations.api.view.HasViews() {
				public android.view.View findViewById(int id) {
					return ImageRecognizingView_.this.findViewById(id);
				}
			});
		}
		// The parent's onFinishInflate runs on every call, after the binding on the first call, so
		// it already sees the child fields set.
		super.onFinishInflate();
	}
}
