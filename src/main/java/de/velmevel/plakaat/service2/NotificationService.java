package de.velmevel.plakaat.service2;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.adapter.AbstractNotificationService;
import de.velmevel.plakaat.dao.NotificationDao;
import de.velmevel.plakaat.domain.Notification;

import java.util.List;

/**
 * The notifications as stored by the refresh, newest first. A notification counts as unread until
 * its state is CLICKED, as the notification rows show it.
 */
public class NotificationService extends AbstractNotificationService {

    @Override
    public List<Notification> getNotifications() {
        return DaoManager.getInstance().getNotificationDao().queryBuilder()
                .orderDesc(NotificationDao.Properties.created).list();
    }

    @Override
    public boolean hasUnread() {
        for (Notification notification : getNotifications()) {
            if (!"CLICKED".equals(notification.getState())) {
                return true;
            }
        }
        return false;
    }
}
