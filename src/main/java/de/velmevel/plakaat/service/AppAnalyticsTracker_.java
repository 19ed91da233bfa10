/*
 * Supplies one shared AnalyticsTracker instance, created on first request.
 */
package de.velmevel.plakaat.service;

import android.content.Context;

/**
 * The app-wide AnalyticsTracker, made once.
 */
public final class AppAnalyticsTracker_ extends AnalyticsTracker {

    private static AppAnalyticsTracker_ instance_;

    /**
     * The context argument is not used; the first call creates the instance and later calls return
     * it.
     */
    public static AppAnalyticsTracker_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new AppAnalyticsTracker_();
        }
        return instance_;
    }
}
