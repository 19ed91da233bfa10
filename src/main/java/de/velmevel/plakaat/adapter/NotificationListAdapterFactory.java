/*
 * Builds a NotificationListAdapter with its context and ContentRequestService.getInstance as
 * notification source; the private constructor leaves create as the only way in.
 */
package de.velmevel.plakaat.adapter;

import android.content.Context;

import de.velmevel.plakaat.service2.ContentRequestService;

/**
 * NotificationListAdapter bound to a context and the notification service.
 */
public final class NotificationListAdapterFactory extends NotificationListAdapter {

    private NotificationListAdapterFactory(Context context) {
        this.context = context;
        notificationService = ContentRequestService.getInstance(context);
    }

    public static NotificationListAdapterFactory create(Context context) {
        return new NotificationListAdapterFactory(context);
    }
}
