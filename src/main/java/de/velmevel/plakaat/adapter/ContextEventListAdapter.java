/*
 * Builds an EventListAdapter whose notification manager and context come from the Android context
 * given to its factory method.
 */
package de.velmevel.plakaat.adapter;

import android.content.Context;

import de.velmevel.plakaat.service2.ContentRequestService;

public final class ContextEventListAdapter extends EventListAdapter {
    private Context hostContext;

    /**
     * Private, so instances come only from create, which runs init before the adapter is returned.
     */
    private ContextEventListAdapter(Context context) {
        hostContext = context;
        init();
    }

    public static ContextEventListAdapter create(Context context) {
        ContextEventListAdapter instance = new ContextEventListAdapter(context);
        return instance;
    }

    private void init() {
        // ContentRequestService's instance fills the inherited notificationManager field.
        notificationManager = ContentRequestService.getInstance(hostContext);
        this.context = hostContext;
    }
}
