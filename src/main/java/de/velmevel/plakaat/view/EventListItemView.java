/*
 * Event list row that inflates view_listitem_event into itself and assigns the four widgets
 * BaseEventView.bind uses. Registration in init, a single inflation in onFinishInflate and the
 * lookup in onViewChanged follow the same order as EventButtonView, so build must run before bind.
 * The event-bus register and unregister overrides pass the superclass result through. When debug
 * logging is on they also log an entry line, the returned value and the elapsed time in
 * milliseconds.
 */
package de.velmevel.plakaat.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.plakaat.R;

/**
 * Event list item, inflated from view_listitem_event
 */
public final class EventListItemView extends BaseEventView implements org.androidannotations.api.view.OnViewChangedListener {

    private boolean alreadyInflated = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    public EventListItemView(Context context) {
        super(context);
        init();
    }

    /**
     * Calls onFinishInflate because a view created in code is never inflated from XML.
     */
    public static BaseEventView build(Context context) {
        EventListItemView instance = new EventListItemView(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Installs this view's notifier only while registering, then restores the previous notifier.
     */
    private void init() {
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // The ids activeIv, activeTv, dateTv and locationTv map to icon, label, dateText and
        // locationText in BaseEventView.
        icon = (ImageView) hasViews.findViewById(R.id.activeIv);
        label = (TextView) hasViews.findViewById(R.id.activeTv);
        dateText = (TextView) hasViews.findViewById(R.id.dateTv);
        locationText = (TextView) hasViews.findViewById(R.id.locationTv);
    }

    @Override
    protected boolean registerEventBus() {
        boolean booleanValue;
        // The inherited logger decides the path. Only debug mode pays for timing and string
        // formatting.
        if (logger.debugOn) {
            logger.debug("eventBusRegisterIfNeeded: enter");
            Boolean result = null;
            long start = System.currentTimeMillis();
            try {
                // If the super call throws, result stays null. The finally block then logs
                // "return: null" with the elapsed time, and the exception still propagates.
                result = super.registerEventBus();
                booleanValue = result;
            } finally {
                long duration = System.currentTimeMillis() - start;
                // For example, a call returning true after 3 ms logs "return: true, duration in
                // ms: 3".
                logger.debug(String.format("eventBusRegisterIfNeeded() return: %s, duration in ms: %d", result, Long.valueOf(duration)));
            }
        } else {
            booleanValue = super.registerEventBus();
        }
        return booleanValue;
    }

    @Override
    protected boolean unregisterEventBus() {
        // Same timing and logging wrapper as registerEventBus.
        boolean booleanValue;
        if (logger.debugOn) {
            logger.debug("eventBusUnregister: enter");
            Boolean result = null;
            long start = System.currentTimeMillis();
            try {
                result = super.unregisterEventBus();
                booleanValue = result;
            } finally {
                long duration = System.currentTimeMillis() - start;
                logger.debug(String.format("eventBusUnregister() return: %s, duration in ms: %d", result, Long.valueOf(duration)));
            }
        } else {
            booleanValue = super.unregisterEventBus();
        }
        return booleanValue;
    }

    @Override
    public void onFinishInflate() {
        // Inflation and view lookup happen only on the first call.
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.view_listitem_event, this);
            // View.findViewById is final and generic, so the view hands a HasViews over itself.
            onViewChangedNotifier.notifyViewChanged(new org.androidannotations.api.view.HasViews() {
                public android.view.View findViewById(int id) {
                    return EventListItemView.this.findViewById(id);
                }
            });
        }
        super.onFinishInflate();
    }
}
