/*
 * Keeps the API base URL, path prefix and app version both in AppPreferences and in fields.
 * initialize, run once prefs is set, restores the built-in defaults whenever the stored version
 * differs from the built-in one and then loads the fields; updateConfig later overwrites single
 * values in both places.
 */
package de.velmevel.plakaat;

import de.velmevel.logging.Logger;
import de.velmevel.plakaat.adapter.AppPreferences;

public class ApiConfig {

    protected static final Logger log = Logger.getLogger(ApiConfig.class);

    AppPreferences prefs;
    String baseUrl;
    String apiPrefix;
    String appVersion;

    // Resets the stored values when the app version changed, then loads them.
    void initialize() {
        // Afterwards the stored version equals the built-in one, so later starts skip this reset.
        if (hasAppVersionChanged()) {
            getPrefs().getUserContentSinceTs().put(0L);
            if (log.infoOn) {
                log.info("afterInject: hasAppVersionChanged init Config vars");
            }
            getPrefs().getBaseUrl().put("http://www.api-host.example:8080");
            getPrefs().getApiUrlPrefix().put("/plakaat/1_1");
            getPrefs().getAppVersion().put("1_1_0");
        }
        baseUrl = getPrefs().getBaseUrl().getOr("http://www.api-host.example:8080");
        apiPrefix = getPrefs().getApiUrlPrefix().getOr("/plakaat/1_1");
        appVersion = getPrefs().getAppVersion().getOr("1_1_0");
        if (log.debugOn) {
            log.debug("afterInject: \t\n_GLOBAL_BASE_URL: " + baseUrl + "\t\n_API_URL_PREFIX: " + apiPrefix + "\t\n_APIVALUE_APP_VERSION: " + appVersion);
        }
    }

    public void updateConfig(String baseUrl, String appVersion, String apiPrefix) {
        // A value is written only when ImageUtils.isEmpty reports it non-empty, so empty arguments
        // keep the current setting, and prefs and field change together.
        if (!ImageUtils.isEmpty(baseUrl)) {
            getPrefs().getBaseUrl().put(baseUrl);
            this.baseUrl = baseUrl;
        }
        if (!ImageUtils.isEmpty(appVersion)) {
            getPrefs().getAppVersion().put(appVersion);
            this.appVersion = appVersion;
        }
        if (!ImageUtils.isEmpty(apiPrefix)) {
            getPrefs().getApiUrlPrefix().put(apiPrefix);
            this.apiPrefix = apiPrefix;
        }
        if (log.debugOn) {
            log.debug("updateIfNeeded: \t\n_GLOBAL_BASE_URL: " + this.baseUrl + "\t\n_API_URL_PREFIX: " + this.apiPrefix + "\t\n_APIVALUE_APP_VERSION: " + this.appVersion);
        }
    }

    public boolean hasAppVersionChanged() {
        // Compares with the built-in literal, not with the field, so a version set through
        // updateConfig triggers a reset at the next initialize.
        return !"1_1_0".equals(getPrefs().getAppVersion().get());
    }

    public AppPreferences getPrefs() {
        return prefs;
    }

    public String getApiUrl() {
        return baseUrl + apiPrefix + "/";
    }

    public String getAppVersion() {
        return appVersion;
    }

}
