package de.velmevel.plakaat.adapter;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * The app's settings in the shared preferences file "AppPreferences", one key per field name.
 */
public final class AppPreferences extends SharedPreferencesHelper {

    public AppPreferences(Context context) {
        super(context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE));
    }

    public StringPrefField getBaseUrl() {
        return stringField("baseUrl", "");
    }

    public StringPrefField getApiUrlPrefix() {
        return stringField("apiUrlPrefix", "");
    }

    public StringPrefField getAppVersion() {
        return stringField("appVersion", "");
    }

    public StringPrefField getDeviceId() {
        return stringField("deviceId", "");
    }

    /**
     * The "since" time of the last user content refresh, in ms.
     */
    public LongPrefField getUserContentSinceTs() {
        return longField("userContentSinceTs", 0L);
    }

    public LongPrefField lastRefresh() {
        return getUserContentSinceTs();
    }
}
