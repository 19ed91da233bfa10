/*
 * Shows stored notifications under an up-navigation toolbar. loadData attaches the injected
 * adapter, a tap opens the notification through the shared click handler, and each
 * NotificationHolder event tells the adapter its data changed. Debug builds also log the title and
 * Picasso's statistics on back.
 */
package de.velmevel.plakaat.activity;

import android.widget.ListView;

import com.squareup.picasso.StatsSnapshot;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.adapter.NotificationListAdapter;
import de.velmevel.plakaat.domain.Notification;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The notification list activity.
 */
@EActivity(R.layout.activity_notifications)
public class NotificationListActivity extends UpNavigationActivity {

	@ViewById
    ListView listView;

	@Bean
	NotificationListAdapter adapter;

	/**
	 * AndroidAnnotations passes the adapter item at the tapped position.
	 */
	@ItemClick
    void openNotification(Notification notification) {
		notificationOpener.handleNotificationClick(this, notification);
    }

    @Override
    protected void loadData() {
        if (debugBuild) {
        	log.fatal("getTitle(): " + getTitle());
		}

        listView.setAdapter(adapter);
    }

	@Override
	public void onBackPressed() {
		if (debugBuild) {
			StatsSnapshot snapshot = Mnode20Application.getPicasso().getSnapshot();
			if (log.infoOn) {
				log.info("Picasso.snapshot: " + snapshot);
			}
		}
		super.onBackPressed();
	}

	/**
	 * Arrives on the UI thread, and only while resumed, when BaseActivity is registered on the
	 * bus.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DaoManager.NotificationHolder msg) {
		adapter.notifyChanged(true);
	}
}
