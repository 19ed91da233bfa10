package de.velmevel.plakaat.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.plakaat.R;

/**
 * Event list item, inflated from view_listitem_event
 */
public final class EventListItemView extends BaseEventView implements org.a.a.c.a_2, org.a.a.c.b {

    private boolean alreadyInflated = false;
    private final org.a.a.c.c onViewChangedNotifier = new org.a.a.c.c();

    public EventListItemView(Context context) {
        super(context);
        init();
    }

    /**
     * build inflates the layout before returning, because the view is created in code.
     */
    public static BaseEventView build(Context context) {
        EventListItemView instance = new EventListItemView(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init() {
        org.a.a.c.c previousNotifier = org.a.a.c.c.a(onViewChangedNotifier);
        org.a.a.c.c.a((org.a.a.c.b) this);
        org.a.a.c.c.a(previousNotifier);
    }

    @Override
    public void a(org.a.a.c.a_2 hasViews) {
        // Sets the inherited fields that BaseEventView.bind uses, looked up inside
        // view_listitem_event.
        icon = (ImageView) hasViews.findViewById(R.id.activeIv);
        label = (TextView) hasViews.findViewById(R.id.activeTv);
        dateText = (TextView) hasViews.findViewById(R.id.dateTv);
        locationText = (TextView) hasViews.findViewById(R.id.locationTv);
    }

    @Override
    protected boolean eventBusRegisterIfNeeded() {
        // In debug mode this logs entry, the result and the time taken in ms. The finally block
        // logs even if super throws, with result then still null. Outside debug it only delegates.
        boolean booleanValue;
        if (log.debugOn) {
            log.debug("eventBusRegisterIfNeeded: enter");
            Boolean result = null;
            long start = System.currentTimeMillis();
            try {
                result = super.eventBusRegisterIfNeeded();
                booleanValue = result;
            } finally {
                long duration = System.currentTimeMillis() - start;
                log.debug(String.format("eventBusRegisterIfNeeded() return: %s, duration in ms: %d", result, Long.valueOf(duration)));
            }
        } else {
            booleanValue = super.eventBusRegisterIfNeeded();
        }
        return booleanValue;
    }

    @Override
    protected boolean eventBusUnregister() {
        // Same timing and logging wrapper as eventBusRegisterIfNeeded.
        boolean booleanValue;
        if (log.debugOn) {
            log.debug("eventBusUnregister: enter");
            Boolean result = null;
            long start = System.currentTimeMillis();
            try {
                result = super.eventBusUnregister();
                booleanValue = result;
            } finally {
                long duration = System.currentTimeMillis() - start;
                log.debug(String.format("eventBusUnregister() return: %s, duration in ms: %d", result, Long.valueOf(duration)));
            }
        } else {
            booleanValue = super.eventBusUnregister();
        }
        return booleanValue;
    }

    @Override
    public void onFinishInflate() {
        // Inflates only once, however often build and the framework call this; super runs every
        // time.
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.view_listitem_event, this);
            onViewChangedNotifier.a((org.a.a.c.a_2) this);
        }
        super.onFinishInflate();
    }
}
