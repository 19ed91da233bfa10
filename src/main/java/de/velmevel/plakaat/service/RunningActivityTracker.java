package de.velmevel.plakaat.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows which activity is in front, so that a push can tell whether the app is shown.
 */
public class RunningActivityTracker implements Application.ActivityLifecycleCallbacks {

    Activity runningActivity;

    public void register(Application application) {
        runningActivity = null;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The resumed activity, or null while no activity of the app is in front.
     */
    public Activity getRunningActivity() {
        return runningActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        runningActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (runningActivity == activity) {
            runningActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
