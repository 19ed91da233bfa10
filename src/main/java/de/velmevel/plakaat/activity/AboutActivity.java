/*
 * Web view screen for the about page: loadData falls back to string resources for a missing title
 * or URL before the base load, and refreshContent forces a content refresh whose errors go to
 * showError.
 */
package de.velmevel.plakaat.activity;

import de.velmevel.plakaat.R;
import de.velmevel.plakaat.adapter.UserContentManager;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.net.UserContentRequestParams;
import de.velmevel.plakaat.net.dto.Dtos;

public class AboutActivity extends WebViewActivity {

	UserContentManager requestManager;

	@Override
	protected void loadData() {
		if ( title == null ) {
			title = getString(R.string.about_title);
		}
		if ( url == null ) {
			url = getString(R.string.about_url);
		}
		super.loadData();
	}

	void refreshContent() {
		// Resetting first means forceRefresh starts from a cleared since state.
		requestManager.resetSince();

		requestManager.forceRefresh(UserContentRequestParams.GetRefreshParams.create()
						.addShowLoadingMsg(true), new IRequestListener.RequestListener<Dtos.RefreshResult>() {
					@Override
					public void onError(ServerException e, Throwable throwable) {
						AboutActivity.this.showError(e, throwable);
					}
				}
		);
	}
}
