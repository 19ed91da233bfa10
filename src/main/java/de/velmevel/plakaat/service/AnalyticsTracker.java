package de.velmevel.plakaat.service;

import de.velmevel.logging.Logger;
import de.velmevel.plakaat.activity.BaseActivity;
import de.velmevel.plakaat.fragment.PlakaatFragment;

/**
 * Records the app start, the screens shown and the footer actions used. No analytics library is
 * part of the app, so each record goes to the log at the level that is always written.
 */
public class AnalyticsTracker {

    public enum TrackEvent {
        APPLICATION_STARTUP,
        CONTENT_EVENT_FOOTER_BOOKMARK,
        CONTENT_EVENT_FOOTER_SHARE,
        CONTENT_EVENT_FOOTER_LOCATION,
        CONTENT_EVENT_FOOTER_WEB,
        CONTENT_EVENT_FOOTER_TICKETS
    }

    final Logger log = Logger.getLogger(AnalyticsTracker.class);

    public void trackEvent(TrackEvent event) {
        log.fatal("trackEvent: " + event);
    }

    public void trackActivityScreen(BaseActivity activity) {
        log.fatal("trackActivityScreen: " + activity.getClass().getSimpleName());
    }

    public void trackFragmentScreen(PlakaatFragment fragment) {
        log.fatal("trackFragmentScreen: " + fragment.getClass().getSimpleName());
    }
}
