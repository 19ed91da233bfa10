/*
 * Opens plain JDK HTTP connections through Spring's SimpleClientHttpRequestFactory after appending
 * a fixed set of device, locale and app query parameters to every request URL.
 * getDefaultUrlVariables builds those parameters afresh on each call and is the hook that
 * subclasses extend.
 */
package de.velmevel.plakaat.net;

import android.net.Uri;
import android.os.Build;

import de.velmevel.logging.Logger;
import de.velmevel.plakaat.Mnode20Application;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class DefaultRequestFactory extends SimpleClientHttpRequestFactory implements ClientHttpRequestFactory {
    final Logger log = Logger.getLogger(getClass());

    /**
     * Parameters follow any query already in url_ and are encoded by Uri.Builder; a key already in
     * the URL is added again, not replaced. Their order follows HashMap iteration, not the put
     * order. With includeRequestId_ false every entry except requestId is appended.
     */
    public String appendDefaultUrlVariables(String url_, boolean includeRequestId_) {
        Uri.Builder uriBuilder_ = Uri.parse(url_).buildUpon();

        for (Map.Entry<String, String> urlVar_ : getDefaultUrlVariables().entrySet()) {
            if (includeRequestId_ ||
                    !("requestId").equals(urlVar_.getKey())) {
                uriBuilder_.appendQueryParameter(urlVar_.getKey(), urlVar_.getValue());
            }
        }
        return uriBuilder_.build().toString();
    }

    /**
     * Always passes true, so every request built here carries a requestId.
     */
    @Override
    public ClientHttpRequest createRequest(URI url, HttpMethod method) throws IOException {
        // URI with params:
        URI uri = URI.create(
                appendDefaultUrlVariables(url.toString(), true));

        if (log.debugOn) {
            log.debug("createRequest: httpMethod: " + method + " uri: " + uri);
        }
        return super.createRequest(uri, method);
    }

    public Map<String, String> getDefaultUrlVariables() {
        Map<String, String> result = new HashMap<String, String>();
        // The map is rebuilt on every call, so each URL gets the value generateUuid returns at
        // that moment.
        result.put("requestId", Mnode20Application.generateUuid());
        result.put("deviceId", Mnode20Application.getCurrentUserId());
        result.put("country", Locale.getDefault().getCountry());
        // The leading "" forces string concatenation; the three Build fields are joined with
        // underscores.
        result.put("deviceModel", "" + Build.MANUFACTURER + "_" + Build.PRODUCT + "_" + Build.MODEL);
        result.put("deviceName", Build.DEVICE);
        result.put("language", Locale.getDefault().getLanguage());
        result.put("systemName", "ANDROID");
        // SDK_INT as a decimal string.
        result.put("systemVersion", "" + Build.VERSION.SDK_INT);
        result.put("appv", Mnode20Application.getAppVersion());
        result.put("deviceType", "ANDROID");
        result.put("incAllRel", "1");

        return result;
    }
}
