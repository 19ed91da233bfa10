package de.velmevel.plakaat;

import android.content.Context;

import de.velmevel.plakaat.adapter.AppPreferences;

public final class ApiConfigHolder
    extends ApiConfig {

    private static ApiConfigHolder instance;

    private Context context;

    private ApiConfigHolder(Context context) {
        this.context = context;
    }

    public static ApiConfigHolder getInstance(Context context) {
        if (instance == null) {
            org.a.a.c.c previousNotifier = org.a.a.c.c.a(null);
            instance = new ApiConfigHolder(context.getApplicationContext());
            instance.initPrefs();
            org.a.a.c.c.a(previousNotifier);
        }
        return instance;
    }

    private void initPrefs() {
        this.prefs = new AppPreferences(context);
        initialize();
    }

}
