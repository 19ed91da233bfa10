/*
 * Shows a web page in PlkWebView with an optional title and an optionally hidden toolbar, and
 * detaches the web view's clients when destroyed. loadData applies the title and toolbar settings
 * before loading url.
 */
package de.velmevel.plakaat.activity;

import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.WindowManager;

import de.velmevel.plakaat.ImageUtils;
import de.velmevel.plakaat.view.widget.PlkWebView;

public class WebViewActivity extends UpNavigationActivity  {

	String title;
	String url;
	Boolean hideToolbar;

	PlkWebView webView;
	AppBarLayout appBarLayout;

	@Override
	protected void loadData() {
		ImageUtils.putValue("url", url);
		if (log.debugOn) {
			log.debugFormat("afterView: title: %s url: %s", title, url);
		}
		if (title != null) {
			setTitle(title);
		}

		// A null hideToolbar counts as false, and nothing is hidden when there is no app bar.
		if (Boolean.TRUE.equals(hideToolbar) && appBarLayout != null) {
			ImageUtils.setVisibilityIfChanged(appBarLayout, View.GONE);
		}

		webView.loadUrl(url);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView may be null if views were never bound, hence the check before clearing both
        // clients.
        if (webView != null) {
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
        }
    }

    protected void enableFullscreen() {
        // Uses the same TRUE check as loadData, so fullscreen and the hidden toolbar go together.
        if (Boolean.TRUE.equals(hideToolbar)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            supportRequestWindowFeature(1);
        }
    }

    public String getUrl() {
        return url;
    }
}
