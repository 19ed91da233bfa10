package de.velmevel.plakaat.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's web view: pages and the links on them load inside it.
 */
public class PlkWebView extends WebView {

    /**
     * A screen that can hand its page to the system browser.
     */
    public interface ExternalLinkListener {
        void openInBrowser();
    }

    public PlkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient());
    }
}
