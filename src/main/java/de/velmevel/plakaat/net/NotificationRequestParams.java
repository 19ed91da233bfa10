/*
 * Builds the parameter object for a notification state update: create fills the two payload
 * fields, and the inherited add methods set client-side flags that Jackson leaves out of the
 * serialized JSON. The generic base returns the concrete subclass, so these calls can be chained.
 */
package de.velmevel.plakaat.net;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class NotificationRequestParams {

	/**
	 * REQ must be the subclass itself, as UpdateNotificationStateParams below declares it; the
	 * unchecked (REQ) this casts rely on that.
	 */
	@JsonIgnoreProperties({"showLoadingMsg", "forced", "onErrorMsg"})
	private abstract static class BaseRequestParams<REQ> {

		@JsonIgnore
		public boolean showLoadingMsg;

		@JsonIgnore
		public boolean forced;

		@JsonIgnore
		public String onErrorMsg;

		@SuppressWarnings("unchecked")
		public REQ addShowLoadingMsg(final boolean showLoadingMsg) {
			this.showLoadingMsg = showLoadingMsg;
			return (REQ) this;
		}

		@SuppressWarnings("unchecked")
		public REQ addForced(final boolean forced) {
			this.forced = forced;
			return (REQ) this;
		}

		@SuppressWarnings("unchecked")
		public REQ addOnErrorMsg(final String onErrorMsg) {
			this.onErrorMsg = onErrorMsg;
			return (REQ) this;
		}
	}

	public static class UpdateNotificationStateParams extends BaseRequestParams<UpdateNotificationStateParams> {

		public String tt;
		public String state;

		private UpdateNotificationStateParams() {
			// private constructor
		}

		public static UpdateNotificationStateParams create(final String tt,
														   final String state) {

			UpdateNotificationStateParams requestParams = new UpdateNotificationStateParams();
			requestParams.tt = tt;
			requestParams.state = state;

			return requestParams;
		}
	}

}
