/*
 * Lazily creates one shared ApiConfig bound to the application context, attaching preferences
 * before initialize reads them.
 */
package de.velmevel.plakaat;

import android.content.Context;

import de.velmevel.plakaat.adapter.AppPreferences;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApiConfigHolder
    extends ApiConfig {

    private static ApiConfigHolder instance;

    private Context context;

    private ApiConfigHolder(Context context) {
        this.context = context;
    }

    public static ApiConfigHolder getInstance(Context context) {
        if (instance == null) {
            // The current view-change notifier is set to null while the instance is built, and the
            // earlier one is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is kept, so the singleton holds no caller's activity.
            instance = new ApiConfigHolder(context.getApplicationContext());
            instance.initPrefs();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void initPrefs() {
        this.prefs = new AppPreferences(context);
        initialize();
    }

}
