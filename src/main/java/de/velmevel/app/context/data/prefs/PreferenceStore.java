/*
 * Hands out one lazily created instance whose getDeviceId reads "deviceId" from the private
 * AppPreferences file on each call.
 */
package de.velmevel.app.context.data.prefs;

import android.content.Context;

import de.velmevel.app.BaseApplication;

/**
 * Reads the values that the app keeps in its shared preferences file "AppPreferences".
 */
public class PreferenceStore {
    public static final String PREFERENCES_NAME = "AppPreferences";
    private static PreferenceStore instance;

    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    public String getDeviceId() {
        // Returns null when no deviceId is stored.
        return BaseApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString("deviceId", null);
    }
}
