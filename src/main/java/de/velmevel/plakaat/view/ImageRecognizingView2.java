package de.velmevel.plakaat.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.plakaat.R;

/**
 * Builds its own layout in code. Use create(), which runs onFinishInflate once so the child views
 * are bound before the instance is returned.
 */
public final class ImageRecognizingView2 extends ImageRecognizingView implements org.a.a.c.a_2, org.a.a.c.b {
	private boolean alreadyInflated_ = false;

	private final org.a.a.c.c onViewChangedNotifier_ = new org.a.a.c.c();

	public ImageRecognizingView2(Context context) {
		super(context);
		init_();
	}

	public static ImageRecognizingView create(Context context) {
		ImageRecognizingView2 instance = new ImageRecognizingView2(context);
		instance.onFinishInflate();
		return instance;
	}

	private void init_() {
		org.a.a.c.c previousNotifier = org.a.a.c.c.a(this.onViewChangedNotifier_);
		org.a.a.c.c.a((org.a.a.c.b) this);
		org.a.a.c.c.a(previousNotifier);
	}

	@Override
	public void a(org.a.a.c.a_2 hasViews) {
		this.photoView = ((ImageView) hasViews.findViewById(R.id.imageIv));
		this.statusIcon = ((ImageView) hasViews.findViewById(R.id.resultIconIv));
		this.statusText = ((TextView) hasViews.findViewById(R.id.loadingTv));
	}

	@Override
	public void onFinishInflate() {
		if (!this.alreadyInflated_) {
			this.alreadyInflated_ = true;
			inflate(getContext(), R.layout.view_image_recognizing_view, this);
			this.onViewChangedNotifier_.a((org.a.a.c.a_2) this);
		}
		super.onFinishInflate();
	}
}
