/*
 * Shared base for the app's screens. initViews sets up the toolbar and title, sends a CLICKED
 * state for a notification the screen was opened from, and then calls the subclass's loadData.
 * While resumed, the activity is registered on the default EventBus. Posted AlertEvent,
 * ProgressEvent and GcmEvent objects become dialogs, a loading spinner, or an in-app banner that
 * slides in below the status bar. The banner is added to the window's decor view, and its entry
 * and exit ObjectAnimators share one holder so taps, flings and a timer all use the same exit
 * animation. Dialog helpers all end in showAlert, and progressDialog holds the current loading
 * dialog.
 */
package de.velmevel.plakaat.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.velmevel.app.context.AppContextImpl;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.app.base.BaseUtils.Callback;
import de.velmevel.view.util.ViewUtils;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.adapter.NotificationManager;
import de.velmevel.plakaat.domain.Notification;
import de.velmevel.plakaat.net.NotificationRequestParams;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.service.gcm.GcmListenerBase;
import de.velmevel.plakaat.view.AnimationDirection;
import de.velmevel.plakaat.view.NotificationClickHandler;
import de.velmevel.plakaat.view.SwipeableContentNotificationView;
import de.velmevel.plakaat.view.SwipeableNotificationView;

import org.androidannotations.annotations.Bean;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base activity.
 */
public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {
	/**
	 * Both views are optional. When toolbar is null, initViews skips all action bar setup, and
	 * setTitle only copies text into titleView when it is set.
	 */
	protected Toolbar toolbar;
	protected TextView titleView;
	/**
	 * Read by initViews to enable the home button as up. UpNavigationActivity sets it to true in
	 * an instance initializer.
	 */
	protected boolean showUpButton = false;
	/**
	 * When it is non-null at initViews time, a CLICKED state update for this id is sent to the
	 * notification service.
	 */
	protected String notificationId;

	/**
	 * Chooses the up indicator in initViews (a close icon for the two vertical directions) and,
	 * when set, runs its finish step after super.finish().
	 */
	protected AnimationDirection transition;

	/**
	 * Used by initViews to report CLICKED and exposed through getNotificationService.
	 */
	@Bean
	protected NotificationManager notificationService;

	/**
	 * Called by the banner's single tap, after the exit animation has been started.
	 */
	@Bean
	protected NotificationClickHandler notificationOpener;

	/**
	 * Fixed when the activity is constructed, from Mnode20Application.release.
	 */
	public boolean debugBuild = !Mnode20Application.release;

	/**
	 * getClass() returns the runtime class, so each subclass logs under its own name.
	 */
	public final Logger log = Logger.getLogger(getClass());

	/**
	 * Lets code post a show or hide request for the loading dialog over the bus. title and message
	 * are always null here, so showing falls back to the default loading strings.
	 */
	public static class ProgressEvent {
		public ProgressEvent(boolean hide) {
			this.hide = hide;
		}

		final boolean hide;
		final String title = null;
		final String message = null;
	}

	/**
	 * isError sends the alert through showErrorAlert, which fills in a default title and message.
	 * The plain route drops the alert when either of them is null.
	 */
	public static class AlertEvent {
		boolean isError;
		String title;
		String message;
		String positiveText;
		Callback<DialogInterface> positiveAction;
	}

	/**
	 * Uses the default thread mode, so it runs on the thread that posted the event.
	 */
	@Subscribe
	public void onEvent(AlertEvent msg) {
		if (msg.isError) {
			showErrorAlert(msg.title, msg.message, msg.positiveText, msg.positiveAction);
		}
		else {
			showAlert(msg.title, msg.message, msg.positiveText, msg.positiveAction);
		}
	}

	/**
	 * hide=true dismisses the current dialog; false replaces it with a new spinner dialog.
	 */
	@Subscribe
	public void onEvent(ProgressEvent msg) {
		if (msg.hide) {
			hideLoading();
		}
		else {
			showLoading(msg.title, msg.message);
		}
	}


	////////////////////////////// Gcm Notification

	@Subscribe
	public void onEvent(GcmListenerBase.GcmEvent msg) {
		final GcmListenerBase.GcmEvent gcmEvent = msg;

		// Events that carry no notification are ignored.
		final Notification notification = gcmEvent.getNotification();
		if (notification != null) {
			CoordinatorLayout coordinatorLayout = ViewUtils.findChildByClass((ViewGroup) findViewById(android.R.id.content), CoordinatorLayout.class);
			// Holds the exit animator, which only exists after the first pre-draw with a nonzero
			// height. Until then, taps and flings see null and do nothing.
			final ResultHolder<ObjectAnimator> holder = new ResultHolder<>(null);
			final SwipeableNotificationView notificationView =  SwipeableContentNotificationView.create(this);
			notificationView.bindWithGestures(notification, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					if (log.debugOn) {
						log.debug("onSingleTapUp: " + gcmEvent.toString());
					}
					// Ignore the tap if the banner is not laid out yet, the exit is already
					// running, or the banner has been removed from the window.
					if (holder.value == null || holder.value.isStarted() || !notificationView.isAttachedToWindow()) {
						return true;
					}
					// The slide-out starts first, and then the notification's target is opened.
					holder.value.start();

					notificationOpener.handleNotificationClick(BaseActivity.this, notification);

					return true;
				}
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// Positive when the finger moved upward, since raw Y grows downward.
					float diffY = e1.getRawY() - e2.getRawY();
					if (log.debugOn) {
						log.debug("onFling: " + e1.getRawY() + " vc " + e2.getRawY() + " height: " + notificationView.getHeight() + " diff: " + diffY);
					}
					// Only an upward fling longer than half the banner's height dismisses it. For
					// example, a 200 px banner needs more than 100 px of upward travel (the height
					// is halved with integer division).
					if (diffY > notificationView.getHeight() / 2 && holder.value != null && !holder.value.isStarted() && notificationView.isAttachedToWindow()) {
						holder.value.start();
					}
					return true;
				}
			});

			// Adding to the decor view places the banner over the whole window, toolbar included,
			// rather than inside the content view.
			final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();

			// A full-size wrapper lets the banner sit at the top, and the wrapper is later removed
			// from the decor view as one unit.
			final RelativeLayout wrapper = new RelativeLayout(this);
			wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			wrapper.addView(notificationView);
			decorView.addView(wrapper);
			// The height is only known after layout, so the animations are built in the first
			// pre-draw that sees a nonzero measured height. Earlier passes return true and keep
			// waiting.
			notificationView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					final int height = notificationView.getMeasuredHeight();
					if (height != 0) {
						// Removing the listener makes this setup run only once.
						notificationView.getViewTreeObserver().removeOnPreDrawListener(this);
						float notificationOffsetY = getNotificationOffsetY();

						if (log.debugOn) {
							log.debug("NotificationView$onPreDraw: decor.y: " + decorView.getY() + " wrapper.y: " + wrapper.getY() + " height: " + height + " notificationOffsetY: " + notificationOffsetY);
						}
						// Start hidden, with the bottom edge at the offset line. For example,
						// height 180 and a 72 px status bar give a translation of -108, so the
						// banner covers -108 to 72.
						notificationView.setTranslationY(-height + notificationOffsetY);
						notificationView.setVisibility(View.VISIBLE);
						// The exit target is -height, which puts the banner fully above the window
						// top. Storing it in the holder lets taps, flings and the timer share it.
						holder.value = ObjectAnimator.ofFloat(notificationView, "translationY", -height);
						// Entry slides down until the banner's top sits at notificationOffsetY,
						// which by default is just below the status bar.
						ObjectAnimator animIn = ObjectAnimator.ofFloat(notificationView, "translationY", notificationOffsetY);
						animIn.setDuration(540);

						// Remove the view when the end offset is reached.
						holder.value.setDuration(540);
						// When the exit ends, the banner is hidden, the hook runs, and the wrapper
						// is detached. After that, isAttachedToWindow is false, so any later
						// trigger is ignored.
						holder.value.addListener(new ViewUtils.NoOpAnimatorListener() {
							@Override
							public void onAnimationEnd(Animator animation) {
								notificationView.setVisibility(View.INVISIBLE);
								onNotificationHidden(notification);
								decorView.removeView(wrapper);
							}
						});
						// When entry ends, the shown hook runs and an automatic dismissal is
						// queued 4500 ms later. The dismissal is skipped if a tap or fling has
						// already started the exit or the banner is gone.
						animIn.addListener(new ViewUtils.NoOpAnimatorListener() {
							@Override
							public void onAnimationEnd(Animator animation) {
								onNotificationShown(notification);
								notificationView.postDelayed(new Runnable() {
									@Override public void run() {
										if (holder.value == null || holder.value.isStarted() || !notificationView.isAttachedToWindow()) {
											return;
										}
										holder.value.start();
									}
									}, 4500);
							}
						});
						animIn.start();
					}
					// Returning true lets the current frame draw.
					return true;
				}
			});
			if (log.debugOn) {
				log.debug("showNotification: decor.y: " + decorView.getY() + " wrapper.y: " + wrapper.getY());
			}
		}
	}

	/**
	 * Subclasses can override this; by default the banner rests just below the status bar.
	 */
	protected float getNotificationOffsetY() {
		return getStatusBarHeight();
	}

	/**
	 * Returns 0 for fullscreen windows or when the platform dimension is not found, otherwise the
	 * system status bar height in pixels.
	 */
	protected int getStatusBarHeight() {
		int result = 0;
		boolean fullscreen = (getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		if (!fullscreen) {
			// getIdentifier returns 0 for a missing resource, hence the > 0 check.
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = getResources().getDimensionPixelSize(resourceId);
			}
		}
		return result;
	}

	/** Hook on methods {@link #onNotificationShown(Notification)} and
	 * {@link #onNotificationHidden(Notification)}.
	 */
	protected void onNotificationHidden(Notification notification) {
	}

	/**
	 * Runs when the entry animation ends. onNotificationHidden runs when the exit ends, just
	 * before the wrapper is removed.
	 */
	protected void onNotificationShown(Notification notification) {
	}

	/**
	 * EventBus posts a NoSubscriberEvent for an event that found no subscriber; here it is only
	 * logged.
	 */
	@Subscribe
	public void onEvent(NoSubscriberEvent deadEvent) {
		if (log.debugOn) {
			log.debug("onEvent(" + NoSubscriberEvent.class + ") " + deadEvent + " deadEvent.originalEvent: " + deadEvent.originalEvent);
		}
	}

	/**
	 * The plain View-returning form, which the generated subclasses' HasViews asks for.
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	/**
	 * Keeps the custom title view in step, because initViews turns off the action bar's own title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (transition != null) {
			transition.finish(this);
		}
	}

	/**
	 * Final, so every subclass gets the same order: toolbar setup, the CLICKED report, and then
	 * loadData as the last step.
	 */
	protected final void initViews() {
		if (toolbar != null) {
			setSupportActionBar(toolbar);

			// The title is shown through titleView instead of the action bar.
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			// getTitle may be null; an empty string is shown then.
			CharSequence title = getTitle() == null ? "" : getTitle();
			if (titleView != null) {
				titleView.setText(title);
			}
			if (transition != null
					&& (transition == AnimationDirection.Bottomt2Top || transition == AnimationDirection.Top2Bottom)) {
				getSupportActionBar().setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel);
			}
			else {
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_black);
			}
			// setHomeAsUpIndicator only picks the icon; the button appears only when showUpButton
			// is set.
			if (showUpButton) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
			}
		}

		if (notificationId != null) {
			// A failure to send the state is logged rather than rethrown, so loadData still runs.
			// The cause is attached only when debug logging is on.
			try {
				notificationService.updateNotificationState(NotificationRequestParams.UpdateNotificationStateParams
						.create(notificationId, "CLICKED"), null);
			}
			catch (Exception e) {
				log.fatalWithCause("_afterViews: Could not send notification CLICKED state.", !log.debugOn ? null : e);
			}
		}

		loadData();
	}

	/** Called on the end of {@link #initViews()}.
	 */
	protected abstract void loadData();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button behaves like back. The item is still passed to super, and super's result
		// is returned.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Dismiss any loading dialog before the activity is destroyed.
		hideLoading();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		if (log.debugOn) {
			log.debugFormat("onPause: enter. EventBusFragment.unregister if needed: %b", EventBus.getDefault().isRegistered(this));
		}
		// Unregistering after super.onPause means no events are delivered while paused. onResume
		// registers again.
		super.onPause();
		unregisterEventBus();
	}

	@Override
	protected void onResume() {
		if (log.debugOn) {
			log.debugFormat("onResume: enter. EventBusFragment.register if needed: %b", !EventBus.getDefault().isRegistered(this));
		}
		super.onResume();
		// Besides registering on the bus, this makes the activity the current one for the
		// application's listeners and the app context.
		registerEventBus();
		Mnode20Application.addActivityListener(this);
		AppContextImpl.getInstance().setActivity(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected boolean registerEventBus() {
		if (!EventBus.getDefault().isRegistered(this)) {
			try {
				EventBus.getDefault().register(this);
				return true;
			}
			catch (EventBusException e) {
				if (!e.getMessage().contains("and its super classes have no public methods with the @Subscribe annotation")) {
					throw e;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true only if the activity was registered and has now been removed. A second call
	 * does nothing and returns false.
	 */
	protected boolean unregisterEventBus() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
			return true;
		}
		return false;
	}

	/**
	 * The one current loading dialog, or null. showLoadingDialog replaces it and hideLoading
	 * clears it.
	 */
	ProgressDialog progressDialog;
	/**
	 * Does nothing when no dialog exists, so onDestroy and a hide ProgressEvent can call it at any
	 * time.
	 */
	public void hideLoading() {
		if (progressDialog == null) {
			return;
		}
		progressDialog.hide();
		progressDialog.dismiss();
		progressDialog = null;
	}

	public void showLoading(String title, String message) {
		showLoadingDialog(title, message, null);
	}

	public void showLoadingDialog(String title, String message, final Callback<ProgressDialog> stopAction) {
		showLoadingDialog(title, message, stopAction, null, null);
	}

	/**
	 * A null title or message falls back to the default loading strings. A stopAction makes the
	 * dialog cancelable and adds a cancel button; without one, the user cannot dismiss it. The
	 * neutral button appears only when both its text and its action are given.
	 */
	public void showLoadingDialog(String title, String message,
			final Callback<ProgressDialog> stopAction,
			String neutralText, final Callback<ProgressDialog> neutralAction) {
		if (title == null) {
			title = getString(R.string.loading_title);
		}
		if (message == null) {
			message = getString(R.string.loading_msg);
		}
		// Only one dialog is kept: any previous one is dismissed before the new one is built.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.hide();
			}
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(BaseActivity.this);
		if (stopAction != null) {
			progressDialog.setCancelable(true);
			progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.loading_cancel), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					// The callback receives whatever progressDialog holds at the moment the button
					// is pressed.
					stopAction.call(progressDialog);
				}
			});
		}
		else {
			progressDialog.setCancelable(false);
		}
		if (neutralText != null && neutralAction != null) {
			progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, neutralText, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					neutralAction.call(progressDialog);
				}
			});
		}
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	/**
	 * The server exception is preferred over the throwable. If both are null, the generic
	 * unknown-error text is shown.
	 */
	public void showError(ServerException exception, Throwable throwable) {
		if (exception == null && throwable == null) {
			showMessage(getString(R.string.unknown_error));
		}
		else {
			showError(exception != null ? exception : throwable);
		}
	}

	public void showMessage(String message) {
		showInfo(null, message);
	}

	/**
	 * The message of the exception (or, failing that, the throwable) is appended after two
	 * newlines. The combined text is passed as the message, so the dialog gets the default error
	 * title.
	 */
	public void showErrorMessage(String title, ServerException exception, Throwable throwable) {
		if (exception != null || throwable != null) {
			title += "\n\n" + (exception == null ? throwable.getMessage() : exception.getMessage());
		}
		showInfo(null, title);
	}

	/**
	 * Goes through showErrorAlert, so a null title becomes the error title and a null message
	 * becomes the unknown-error text.
	 */
	public void showInfo(String title, String message) {
		showErrorAlert(title, message, null, null);
	}

	public void showError(Throwable throwable) {
		// A throwable whose message is null yields a null message, which showErrorAlert replaces
		// with the unknown-error text.
		showMessage(throwable == null ? getString(R.string.unknown_error) : throwable.getMessage());
	}

	/**
	 * Fills in the default error title and message so the null checks in showAlert never drop the
	 * alert.
	 */
	public void showErrorAlert(String title, String message,
			String positiveText, final Callback<DialogInterface> callback) {
		if (title == null) {
			title = getString(R.string.error_title);
		}
		if (message == null) {
			message = getString(R.string.unknown_error);
		}
		showAlert(title, message, positiveText, callback);
	}

	public void showAlert(String title, String message, final Callback<DialogInterface> neutralAction) {
		showAlert(title, message, neutralAction, null, null);
	}

	public void showAlert(String title, String message,
			final Callback<DialogInterface> neutralAction, String positiveText, final Callback<DialogInterface> positiveAction) {
		// A null title or message is logged, and no dialog is shown.
		if (title == null) {
			log.fatal("showInfoAlert: !title");
			return;
		}
		else if (message == null) {
			log.fatal("showInfoAlert: !msg");
			return;
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BaseActivity.this)
			.setTitle(title)
			.setMessage(message)
			.setNeutralButton(R.string.alert_dialog_btn_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (neutralAction != null) {
						neutralAction.call(dialog);
					}
					else {
						dialog.dismiss();
					}
				}
			});
		// The positive button is added only when both its text and its action are non-null.
		if (positiveAction != null && positiveText != null) {
			dialogBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					positiveAction.call(dialog);
				}
			});
		}
		AlertDialog dialog = dialogBuilder.create();
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void showAlert(String title, String message,
			String positiveText, final Callback<DialogInterface> positiveAction) {
		showAlert(title, message, null, positiveText, positiveAction);
	}

	public NotificationManager getNotificationService() {
		return notificationService;
	}
}
