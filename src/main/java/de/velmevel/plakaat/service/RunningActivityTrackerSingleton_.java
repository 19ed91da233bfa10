/*
 * Keeps a single RunningActivityTracker for the whole process, made on the first getInstance_
 * call.
 */
package de.velmevel.plakaat.service;

import android.content.Context;

/**
 * The app-wide RunningActivityTracker, made once.
 */
public final class RunningActivityTrackerSingleton_ extends RunningActivityTracker {

    private static RunningActivityTrackerSingleton_ instance_;

    /**
     * The context is ignored, and every later call returns the instance made first.
     */
    public static RunningActivityTrackerSingleton_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new RunningActivityTrackerSingleton_();
        }
        return instance_;
    }
}
