/*
 * Feeds stored notifications to a list: loadItems takes them from notificationService, and
 * bindView shows each one in a row view.
 */
package de.velmevel.plakaat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.velmevel.plakaat.domain.Notification;
import de.velmevel.plakaat.view.ContentNotificationView;
import de.velmevel.plakaat.view.NotificationItemView;

import java.util.List;

/**
 * The stored notifications, one ContentNotificationView row each.
 */
public class NotificationListAdapter extends ItemListAdapter<Notification> {
    /**
     * Set by the subclass; bindView needs it to create new rows.
     */
    protected Context context;
    NotificationManager notificationService;

    @Override
    protected List<Notification> loadItems() {
        return notificationService.getNotifications();
    }

    @Override
    public View bindView(Notification item, int position, View v, ViewGroup viewGroup) {
        // A recycled row v is reused as a NotificationItemView; otherwise a new
        // ContentNotificationView is created from context.
        NotificationItemView notificationView = v == null ? ContentNotificationView.create(context) : (NotificationItemView) v;
        notificationView.bindNotification(item);
        return notificationView;
    }
}
