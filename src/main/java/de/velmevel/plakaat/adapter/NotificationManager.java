/*
 * Reads cached notifications, reports whether any are unread, and sends a state change to the
 * server with the outcome passed to a listener.
 */
package de.velmevel.plakaat.adapter;

import de.velmevel.plakaat.domain.Notification;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.NotificationRequestParams;

import java.util.List;

public interface NotificationManager {

    List<Notification> getNotifications();


    boolean hasUnread();

    void updateNotificationState(NotificationRequestParams.UpdateNotificationStateParams _REQUEST_PARAM_, IRequestListener<Boolean> listener);
}
