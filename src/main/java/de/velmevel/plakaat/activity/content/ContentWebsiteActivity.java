/*
 * Shows a content item's website in an embedded web view titled with the item's name, and sends
 * that same address to an external browser when the web view reports a link to open outside.
 */
package de.velmevel.plakaat.activity.content;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;

import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.view.widget.PlkWebView;

public class ContentWebsiteActivity extends BaseContentActivity implements PlkWebView.ExternalLinkListener {

    PlkWebView webView;

    AppBarLayout appBarLayout;

    @Override
    protected void displayContent(Content content) {
        setTitle(content.getName());
        webView.loadUrl(content.getWebsite());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
        }
    }

    @Override
    public void openInBrowser() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(content.getWebsite()));
        // NEW_TASK starts the browser in a task of its own.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
