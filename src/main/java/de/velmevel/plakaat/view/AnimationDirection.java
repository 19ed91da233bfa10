/*
 * Maps each transition direction to a pair of enter and exit animation resources and applies it to
 * an activity being launched or finished. The start overloads store the direction as the intent
 * extra "animationDirection", launch through the builder and then apply the launch pair to the
 * returned starter. finish applies a pair through overridePendingTransition, so it should be
 * called right after the activity finishes. For each sliding direction the finish pair is the
 * mirror of the start pair: Left2Right starts with slide_in_left/slide_out_right but finishes with
 * slide_in_right/slide_out_left.
 */
package de.velmevel.plakaat.view;

import android.app.Activity;

import de.velmevel.logging.Logger;
import de.velmevel.app.BaseApplication;
import de.velmevel.plakaat.R;

public enum AnimationDirection {
	None, Left2Right, Right2Left, Top2Bottom, Bottomt2Top, FadeOutIn;

	final static Logger logger = Logger.getLogger(AnimationDirection.class);

	/**
	 * None passes 0, 0, so the activity change shows no animation at all.
	 */
	public void finish(Activity activity) {
		if (logger.debugOn) {
			logger.debugFormat("finish: activity: %s -> %s", activity, this);
		}
		switch (this) {
		case None:
			activity.overridePendingTransition(0, 0);
			break;
		case FadeOutIn:
			activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case Left2Right:
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case Right2Left:
			activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case Top2Bottom:
			activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
			break;
		case Bottomt2Top:
			activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
			break;
		default:
			if (!BaseApplication.release) {
				throw new UnsupportedOperationException(this + " is not supported for activities");
			}
		}
	}

	/**
	 * The extra hands the direction to the started activity before launch; the transition is
	 * applied only after the builder has started it.
	 */
	public void start(org.androidannotations.api.builder.ActivityIntentBuilder<?> intentBuilder) {
		intentBuilder.extra("animationDirection", this);
		start(intentBuilder.start());
	}

	/**
	 * Same as the plain start, but launches for a result so the caller receives requestCode back
	 * in its result callback.
	 */
	public void start(org.androidannotations.api.builder.ActivityIntentBuilder<?> intentBuilder, int requestCode) {
		intentBuilder.extra("animationDirection", this);
		start(intentBuilder.startForResult(requestCode));
	}

	/**
	 * Applies the launch pair to a starter returned by an already issued start call, so it must
	 * not run before the intent builder has launched.
	 */
	protected void start(org.androidannotations.api.builder.PostActivityStarter starter) {
		if (logger.debugOn) {
			logger.debugFormat("start: starter: %s -> %s", starter, this);
		}
		switch (this) {
		case None:
			starter.withAnimation(0, 0);
			break;
		case FadeOutIn:
			starter.withAnimation(R.anim.fade_in, R.anim.fade_out);
			break;
		case Left2Right:
			starter.withAnimation(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case Right2Left:
			starter.withAnimation(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case Top2Bottom:
			starter.withAnimation(R.anim.slide_in_top, R.anim.slide_out_bottom);
			break;
		case Bottomt2Top:
			starter.withAnimation(R.anim.slide_in_bottom, R.anim.slide_out_top);
			break;
		default:
			if (!BaseApplication.release) {
				throw new UnsupportedOperationException(this + " is not supported for activities");
			}
		}
	}
}
