/*
 * Holds one request parameter type per user-content call: lookup by user-content uid, batch lookup
 * by several uids, refresh paging, deletion, and bookmarking or unbookmarking an event. Each type
 * is built through its static create method, since the constructors are private, and is then
 * refined by chained add calls. Jackson serializes the public payload fields, while the three
 * flags from the shared base are marked to be ignored, so they stay on the client side.
 */
package de.velmevel.plakaat.net;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

public class UserContentRequestParams {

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

	public static class GetUserContentParams extends BaseRequestParams<GetUserContentParams> {
		public Long userContentUid;

		private GetUserContentParams() {
			// private constructor
		}

		public static GetUserContentParams create(final Long userContentUid) {
			GetUserContentParams requestParams = new GetUserContentParams();
			requestParams.userContentUid = userContentUid;
			return requestParams;
		}
	}

	public static class GetUserContentsByUidsParams extends BaseRequestParams<GetUserContentsByUidsParams> {
		public List<Long> userContentUids;

		private GetUserContentsByUidsParams() {
			// private constructor
		}

		/**
		 * The list reference is stored as given, not copied, so later changes by the caller show
		 * up in the request; a null or empty list passes through unchanged.
		 */
		public static GetUserContentsByUidsParams create(final List<Long> userContentUids) {
			GetUserContentsByUidsParams requestParams = new GetUserContentsByUidsParams();
			requestParams.userContentUids = userContentUids;
			return requestParams;
		}
	}

	/**
	 * create leaves every field null; each add method sets one field and returns this, so only the
	 * values actually supplied are non-null.
	 */
	public static class GetRefreshParams extends BaseRequestParams<GetRefreshParams> {
		public Long localTs;
		public Long since;
		public Integer max;
		public Integer offset;
		public String order;
		public String orderBy;

		private GetRefreshParams() {
			// private constructor
		}

		public static GetRefreshParams create() {
			GetRefreshParams requestParams = new GetRefreshParams();
			return requestParams;
		}

		public GetRefreshParams addLocalTs(final Long localTs) {
			this.localTs = localTs;
			return this;
		}

		public GetRefreshParams addMax(final Integer max) {
			this.max = max;
			return this;
		}

		public GetRefreshParams addOffset(final Integer offset) {
			this.offset = offset;
			return this;
		}

		public GetRefreshParams addOrder(final String order) {
			this.order = order;
			return this;
		}

		public GetRefreshParams addOrderBy(final String orderBy) {
			this.orderBy = orderBy;
			return this;
		}

		public GetRefreshParams addSince(final Long since) {
			this.since = since;
			return this;
		}
	}

	/**
	 * Same shape as GetUserContentParams; only the class, and so the request it stands for,
	 * differs.
	 */
	public static class DeleteUserContentParams extends BaseRequestParams<DeleteUserContentParams> {
		public Long userContentUid;

		private DeleteUserContentParams() {
			// private constructor
		}

		public static DeleteUserContentParams create(final Long userContentUid) {
			DeleteUserContentParams requestParams = new DeleteUserContentParams();
			requestParams.userContentUid = userContentUid;
			return requestParams;
		}
	}

	public static class BookmarkEventParams extends BaseRequestParams<BookmarkEventParams> {
		public Long eventUid;

		private BookmarkEventParams() {
			// private constructor
		}

		public static BookmarkEventParams create(final Long eventUid) {
			BookmarkEventParams requestParams = new BookmarkEventParams();
			requestParams.eventUid = eventUid;
			return requestParams;
		}
	}

	public static class DeleteBookmarkEventParams extends BaseRequestParams<DeleteBookmarkEventParams> {
		public Long eventUid;

		private DeleteBookmarkEventParams() {
			// private constructor
		}

		public static DeleteBookmarkEventParams create(final Long eventUid) {
			DeleteBookmarkEventParams requestParams = new DeleteBookmarkEventParams();
			requestParams.eventUid = eventUid;
			return requestParams;
		}
	}

}
