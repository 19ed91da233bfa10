/*
 * Home screen. After BaseActivity's toolbar setup, loadData replaces the text title with a logo
 * and starts a content refresh, showing any failure as a dialog. The menu's notification icon
 * follows notificationService.hasUnread and is updated when the menu item is set, on each resume,
 * and on each NotificationHolder event delivered on the main thread. Menu entries open other
 * screens, force a fresh refresh, dump the database, or register the device with Snackbar
 * feedback.
 */
package de.velmevel.plakaat.activity;

import android.support.design.widget.Snackbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.PersistenceException;
import de.velmevel.view.util.ViewUtils;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.adapter.UserContentManager;
import de.velmevel.plakaat.adapter.UserManager;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.fragment.ImageListFragment;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.net.dto.Dtos;
import de.velmevel.plakaat.view.AnimationDirection;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main activity.
 */
@EActivity(R.layout.activity_main)
@OptionsMenu(R.menu.menu_main)
public class MainActivity extends BaseActivity {

	@ViewById
	ViewGroup rootView;

	@OptionsMenuItem
	MenuItem menuItem;

	@Bean
	UserContentManager contentService;

	@Bean
	UserManager userService;

	/**
	 * Updates the icon as soon as the menu item is assigned through this setter.
	 */
	void setMenuItem(MenuItem menuItem) {
		this.menuItem = menuItem;
		updateNotificationIcon();
	}

	@Click
	void fab(View view) {
		// Opens the camera screen with the bottom-to-top transition, which also gives it a close
		// icon in BaseActivity.initViews.
		AnimationDirection.Bottomt2Top.start(CameraActivity_.intent(this));
	}

	@Override
	protected void loadData() {
		// noinspection ConstantConditions
		getSupportActionBar().setLogo(R.drawable.logo);
		// The logo stands in for the title, so titleView is hidden.
		ViewUtils.setVisible(titleView, false);

		// Only onError is overridden here; failures reach the user through showError.
		contentService.refresh(new IRequestListener.RequestListener<Dtos.RefreshResult>() {
			@Override
			public void onError(ServerException serverException, Throwable throwable) {
				showError(serverException, throwable);
			}
		});
	}

	protected void updateNotificationIcon() {
		// Nothing to update until the options menu item exists.
		if (menuItem == null) {
			return;
		}
		if (notificationService.hasUnread()) {
			menuItem.setIcon(R.drawable.new_notification_icon);
		} else {
			menuItem.setIcon(R.drawable.notification_icon_empty);
		}
	}

	/**
	 * MAIN mode delivers the event on the UI thread, where the icon can be changed. Events only
	 * arrive while resumed, since BaseActivity registers in onResume and unregisters in onPause.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DaoManager.NotificationHolder msg) {
		updateNotificationIcon();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Events posted while paused were not received, so the icon is rechecked on every resume.
		updateNotificationIcon();
	}

	@OptionsItem
	void openAbout() {
		AnimationDirection.Right2Left.start(AboutActivity_.intent(this));
	}

	@OptionsItem
	void openNotifications() {
		AnimationDirection.Right2Left.start(NotificationListActivity_.intentBuilder(this));
	}

	@OptionsItem
	void clearLocalData() {
		DaoManager.getInstance().dumpDatabase();
	}

	@OptionsItem
	void refreshContent() {
		// Unlike loadData, this resets the service's since state before calling refresh.
		contentService.resetSince();

		contentService.refresh(new IRequestListener.RequestListener<Dtos.RefreshResult>() {
			@Override
			public void onError(ServerException serverException, Throwable throwable) {
				showError(serverException, throwable);
			}
		});
	}

	void deleteDatabase() {
		// Deletes the database, resets the since state and reloads the fragment tagged imageList.
		// A PersistenceException is logged, and the remaining steps are skipped.
		try {
			DaoManager.getInstance().deleteDatabase();
			contentService.resetSince();
			((ImageListFragment) getSupportFragmentManager().findFragmentByTag("imageList")).reloadList();
		} catch (PersistenceException e) {
			log.fatalWithCause("onOptionsItemSelected. !deleteDB", e);
		}
	}

	@OptionsItem
	void registerDevice() {
		// Snackbars report the start, the loaded user, or the error message.
		Snackbar.make(rootView, "registerViaDeviceId start", Snackbar.LENGTH_LONG).show();
		userService.loadUser(new IRequestListener<User>() {
			@Override
			public void onSuccess(User user) {
				if (log.debugOn) {
					log.debug("registerDeviceOrLoginIfNeeded$onSuccess: " + user);
				}
				Snackbar.make(rootView, "registerViaDeviceId user: " + user, Snackbar.LENGTH_LONG).show();
			}
			@Override
			public void onError(ServerException serverException, Throwable throwable) {
				log.fatalWithCause("registerDeviceOrLoginIfNeeded$onError: ", throwable);
				String msg = throwable.getMessage();
				// The server's message takes precedence over the throwable's.
				if (serverException != null) {
					msg = serverException.getMessage();
					log.fatal("fabClicked: msg: " + msg + " ExceptionClass: " + serverException.getExceptionClass());
				}
				else {
					log.fatalWithCause("fabClicked: msg: " + msg, throwable);
				}
				Snackbar.make(rootView, "registerViaDeviceId error : " + msg, Snackbar.LENGTH_LONG).show();
			}
		});

	}
}
