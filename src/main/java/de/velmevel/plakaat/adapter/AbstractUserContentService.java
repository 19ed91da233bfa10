/*
 * Sends authenticated GET requests to bookmark an event, remove a bookmark, delete a user content
 * and fetch a refresh result, and hands each reply to an IRequestListener. Each public method
 * wraps a matching do-method. That do-method checks required params, optionally shows a loading
 * indicator keyed by the request path, and builds a fresh RestTemplate whose only converter
 * receives the same filter map. It then runs the request synchronously on the caller's thread.
 * Results go through notifySuccess and failures through notifyError; errors inside the request are
 * handled in the do-method, and anything thrown before its try reaches the public wrapper's catch.
 */
package de.velmevel.plakaat.adapter;

import android.content.Context;
import android.net.Uri;

import de.velmevel.logging.Logger;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.net.DefaultAuthedRequestFactory;
import de.velmevel.plakaat.net.DefaultRequestFactory;
import de.velmevel.plakaat.net.DefaultResponseErrorHandler;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.net.UserContentRequestParams;
import de.velmevel.plakaat.net.dto.Dtos;
import de.velmevel.plakaat.net.model.ModelFactoryUserContent;
import de.velmevel.view.util.ViewUtils;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractUserContentService implements UserContentManager {
	protected final Logger log = Logger.getLogger(getClass());

	protected Context context;
	/**
	 * Every request in this class is sent through this factory; the class itself never assigns it.
	 */
	protected DefaultAuthedRequestFactory authedRequestFactory;
	protected DefaultRequestFactory requestFactory;

	protected <T> void notifySuccess(IRequestListener<T> callback, final T arg) {
		if (callback != null)
			callback.onSuccess(arg);
	}

	/**
	 * Searches for a ServerException only in th and its direct cause; a deeper one is not found
	 * and the first argument is then null. For example, a RuntimeException wrapping a
	 * ServerException yields onError(serverEx, runtimeEx).
	 */
	protected void notifyError(IRequestListener<?> callback, final Throwable th) {
		if (callback != null) {
			ServerException serverException = null;
			if (th instanceof ServerException)
				serverException = ViewUtils.cast(th);
			else if (th != null && th.getCause() instanceof ServerException)
				serverException = ViewUtils.cast(th.getCause());

			callback.onError(serverException, th);
		}
	}

	/**
	 * Sends eventUid to /userContent/bookmarkEvent and passes the returned UserContent to the
	 * callback. The other three do-methods follow the same steps with their own path, params and
	 * result type.
	 */
	protected void doBookmarkEvent(UserContentRequestParams.BookmarkEventParams params, IRequestListener<UserContent> callback) {
		// ex is never assigned, so each "log.debugOn ? e : ex" logs e only with debug logging on
		// and null otherwise; the same holds in every do-method here.
		RuntimeException ex = null;
		if (log.debugOn) {
			StringBuffer buf = new StringBuffer().append("_bookmarkEvent: ");
			buf.append(" eventUid: " + params.eventUid);
			log.debug(buf.toString());
		}

		// Thrown before showLoading and outside the try, so no indicator is left open;
		// bookmarkEvent catches it, logs it as fatal and reports it to the callback.
		if (params.eventUid == null)
			throw new IllegalArgumentException("missing req param: 'eventUid'");

		// The loading key is the request path, and the hideLoading calls below use the same
		// string.
		if (params.showLoadingMsg)
			Mnode20Application.showLoading("/userContent/bookmarkEvent");

		// A new template is built per call. Clearing the defaults leaves the
		// ModelFactoryUserContent added below as the only converter, so it alone has to be able to
		// read the body as a UserContent.
		final RestTemplate template = new RestTemplate();
		template.getMessageConverters().clear();

		// The filter map is rebuilt on each call with identical entries in all four do-methods, so
		// a change to one copy has to be repeated in the others to keep their converters
		// configured alike.
		Map<String, List<String>> filters = new HashMap<String, List<String>>();
		filters.put("filterContent", Arrays.asList("userContents"));
		filters.put("filterRole", Arrays.asList("users"));
		// filterUser is the only key with several entries; every other key maps to a
		// single-element list.
		filters.put("filterUser", Arrays.asList("devices", "scannedImages", "uploadedImages", "userContents", "client", "profile", "role"));
		filters.put("filterContentType", Arrays.asList("contents"));
		filters.put("filterLocation", Arrays.asList("events"));
		filters.put("filterClient", Arrays.asList("users"));
		filters.put("filterOrganizer", Arrays.asList("contents"));
		filters.put("filterEvent", Arrays.asList("bookmarkedUserContents"));
		filters.put("filterImage", Arrays.asList("scannedUsers"));
		filters.put("filterBillingPlatform", Arrays.asList("contentBillingPlatforms"));
		filters.put("filterContentSubType", Arrays.asList("contents"));

		template.getMessageConverters().add(new ModelFactoryUserContent(false, filters));

		template.setRequestFactory(authedRequestFactory);
		// exchange signals failures with RuntimeExceptions, which the catch below handles; that
		// catch then checks whether their cause is a ServerException.
		template.setErrorHandler(new DefaultResponseErrorHandler());

		try {
			final HttpHeaders headers = new HttpHeaders();
			headers.setAccept(Collections.singletonList(MediaType.valueOf("application/json")));

			String url = Mnode20Application.getApiUrl() + "/userContent/bookmarkEvent";
			final HttpEntity<String> requestEntity = new HttpEntity<String>(headers);
			Uri.Builder builder = Uri.parse(url).buildUpon();

			builder.appendQueryParameter("eventUid", params.eventUid.toString());

			// Sent as GET, so the request entity carries only the Accept header and no body.
			final ResponseEntity<UserContent> responseEntity = template.exchange(builder.build().toString(), HttpMethod.GET, requestEntity, UserContent.class);

			final UserContent result = responseEntity.getBody();
			// A missing body becomes a RuntimeException, so the catch reports it and onSuccess
			// never receives null.
			if (result == null)
				throw new RuntimeException("userContent == null");

			if (params.showLoadingMsg)
				Mnode20Application.hideLoading("/userContent/bookmarkEvent");

			// A RuntimeException thrown by onSuccess also lands in the catch below and is reported
			// to the same callback through onError.
			if (callback != null)
				notifySuccess(callback, result);
		} catch (RuntimeException e) {
			if (params.showLoadingMsg)
				Mnode20Application.hideLoading("/userContent/bookmarkEvent");

			if (callback != null) {
				// A ServerException cause is treated as a server reply. It is logged only at debug
				// level, gets params.onErrorMsg as forceMessage when one is set, and is passed on
				// so the callback receives it as both arguments.
				if (e.getCause() instanceof ServerException) {
					ServerException serverEx = (ServerException) e.getCause();
					if (log.debugOn)
						log.debugWithCause("_bookmarkEvent: faild", log.debugOn ? e : ex);

					if (params.onErrorMsg != null)
						serverEx.forceMessage = params.onErrorMsg;

					notifyError(callback, serverEx);
				} else {
					// Other failures are logged as fatal. With onErrorMsg set, the callback gets a
					// new Exception carrying that message whose cause is e only when debug logging
					// is on; notifyError then finds no ServerException and passes null first.
					log.fatalWithCause("_bookmarkEvent: faild", log.debugOn ? e : ex);
					if (params.onErrorMsg != null)
						notifyError(callback, new Exception(params.onErrorMsg, log.debugOn ? e : ex));
					else
						notifyError(callback, e);
				}
			} else if (e.getCause() instanceof ServerException) {
				if (log.debugOn)
					log.debugWithCause("_bookmarkEvent: faild", log.debugOn ? e : ex);
			} else
				log.fatalWithCause("_bookmarkEvent: faild", log.debugOn ? e : ex);
		}
	}

	/**
	 * Same flow as doBookmarkEvent against /userContent/deleteBookmarkEvent. The reply still has
	 * to be a non-null UserContent for the call to count as a success.
	 */
	protected void doDeleteBookmarkEvent(UserContentRequestParams.DeleteBookmarkEventParams params, IRequestListener<UserContent> callback) {
		RuntimeException ex = null;
		if (log.debugOn) {
			StringBuffer buf = new StringBuffer().append("_deleteBookmarkEvent: ");
			buf.append(" eventUid: " + params.eventUid);
			log.debug(buf.toString());
		}

		// A null eventUid throws before any indicator or request; deleteBookmark turns it into an
		// onError call.
		if (params.eventUid == null)
			throw new IllegalArgumentException("missing req param: 'eventUid'");

		if (params.showLoadingMsg)
			Mnode20Application.showLoading("/userContent/deleteBookmarkEvent");

		final RestTemplate template = new RestTemplate();
		template.getMessageConverters().clear();

		Map<String, List<String>> filters = new HashMap<String, List<String>>();
		filters.put("filterContent", Arrays.asList("userContents"));
		filters.put("filterRole", Arrays.asList("users"));
		filters.put("filterUser", Arrays.asList("devices", "scannedImages", "uploadedImages", "userContents", "client", "profile", "role"));
		filters.put("filterContentType", Arrays.asList("contents"));
		filters.put("filterLocation", Arrays.asList("events"));
		filters.put("filterClient", Arrays.asList("users"));
		filters.put("filterOrganizer", Arrays.asList("contents"));
		filters.put("filterEvent", Arrays.asList("bookmarkedUserContents"));
		filters.put("filterImage", Arrays.asList("scannedUsers"));
		filters.put("filterBillingPlatform", Arrays.asList("contentBillingPlatforms"));
		filters.put("filterContentSubType", Arrays.asList("contents"));

		template.getMessageConverters().add(new ModelFactoryUserContent(false, filters));

		template.setRequestFactory(authedRequestFactory);
		template.setErrorHandler(new DefaultResponseErrorHandler());

		try {
			final HttpHeaders headers = new HttpHeaders();
			headers.setAccept(Collections.singletonList(MediaType.valueOf("application/json")));

			String url = Mnode20Application.getApiUrl() + "/userContent/deleteBookmarkEvent";
			final HttpEntity<String> requestEntity = new HttpEntity<String>(headers);
			Uri.Builder builder = Uri.parse(url).buildUpon();

			builder.appendQueryParameter("eventUid", params.eventUid.toString());

			final ResponseEntity<UserContent> responseEntity = template.exchange(builder.build().toString(), HttpMethod.GET, requestEntity, UserContent.class);

			final UserContent result = responseEntity.getBody();
			if (result == null)
				throw new RuntimeException("userContent == null");

			// The key given to hideLoading matches the one given to showLoading above, on both the
			// success and the failure path.
			if (params.showLoadingMsg)
				Mnode20Application.hideLoading("/userContent/deleteBookmarkEvent");

			if (callback != null)
				notifySuccess(callback, result);
		} catch (RuntimeException e) {
			if (params.showLoadingMsg)
				Mnode20Application.hideLoading("/userContent/deleteBookmarkEvent");

			if (callback != null) {
				if (e.getCause() instanceof ServerException) {
					ServerException serverEx = (ServerException) e.getCause();
					if (log.debugOn)
						log.debugWithCause("_deleteBookmarkEvent: faild", log.debugOn ? e : ex);

					if (params.onErrorMsg != null)
						serverEx.forceMessage = params.onErrorMsg;

					notifyError(callback, serverEx);
				} else {
					log.fatalWithCause("_deleteBookmarkEvent: faild", log.debugOn ? e : ex);
					if (params.onErrorMsg != null)
						notifyError(callback, new Exception(params.onErrorMsg, log.debugOn ? e : ex));
					else
						notifyError(callback, e);
				}
			} else if (e.getCause() instanceof ServerException) {
				if (log.debugOn)
					log.debugWithCause("_deleteBookmarkEvent: faild", log.debugOn ? e : ex);
			} else
				log.fatalWithCause("_deleteBookmarkEvent: faild", log.debugOn ? e : ex);
		}
	}

	/**
	 * Deletes by userContentUid through /userContent/deleteUserContent and, like the bookmark
	 * calls, expects a UserContent back in the body.
	 */
	protected void doDeleteUserContent(UserContentRequestParams.DeleteUserContentParams params, IRequestListener<UserContent> callback) {
		RuntimeException ex = null;
		if (log.debugOn) {
			StringBuffer buf = new StringBuffer().append("_deleteUserContent: ");
			buf.append(" userContentUid: " + params.userContentUid);
			log.debug(buf.toString());
		}

		// userContentUid is the only required param here; a null throws IllegalArgumentException,
		// which deleteUserContent logs and reports.
		if (params.userContentUid == null)
			throw new IllegalArgumentException("missing req param: 'userContentUid'");

		if (params.showLoadingMsg)
			Mnode20Application.showLoading("/userContent/deleteUserContent");

		final RestTemplate template = new RestTemplate();
		template.getMessageConverters().clear();

		Map<String, List<String>> filters = new HashMap<String, List<String>>();
		filters.put("filterContent", Arrays.asList("userContents"));
		filters.put("filterRole", Arrays.asList("users"));
		filters.put("filterUser", Arrays.asList("devices", "scannedImages", "uploadedImages", "userContents", "client", "profile", "role"));
		filters.put("filterContentType", Arrays.asList("contents"));
		filters.put("filterLocation", Arrays.asList("events"));
		filters.put("filterClient", Arrays.asList("users"));
		filters.put("filterOrganizer", Arrays.asList("contents"));
		filters.put("filterEvent", Arrays.asList("bookmarkedUserContents"));
		filters.put("filterImage", Arrays.asList("scannedUsers"));
		filters.put("filterBillingPlatform", Arrays.asList("contentBillingPlatforms"));
		filters.put("filterContentSubType", Arrays.asList("contents"));

		template.getMessageConverters().add(new ModelFactoryUserContent(false, filters));

		template.setRequestFactory(authedRequestFactory);
		template.setErrorHandler(new DefaultResponseErrorHandler());

		try {
			final HttpHeaders headers = new HttpHeaders();
			headers.setAccept(Collections.singletonList(MediaType.valueOf("application/json")));

			String url = Mnode20Application.getApiUrl() + "/userContent/deleteUserContent";
			final HttpEntity<String> requestEntity = new HttpEntity<String>(headers);
			Uri.Builder builder = Uri.parse(url).buildUpon();

			builder.appendQueryParameter("userContentUid", params.userContentUid.toString());

			final ResponseEntity<UserContent> responseEntity = template.exchange(builder.build().toString(), HttpMethod.GET, requestEntity, UserContent.class);

			final UserContent result = responseEntity.getBody();
			if (result == null)
				throw new RuntimeException("userContent == null");

			if (params.showLoadingMsg)
				Mnode20Application.hideLoading("/userContent/deleteUserContent");

			if (callback != null)
				notifySuccess(callback, result);
		} catch (RuntimeException e) {
			if (params.showLoadingMsg)
				Mnode20Application.hideLoading("/userContent/deleteUserContent");

			if (callback != null) {
				// Error routing is identical to doBookmarkEvent, so the callback sees the same
				// argument pairs for the same kinds of failure.
				if (e.getCause() instanceof ServerException) {
					ServerException serverEx = (ServerException) e.getCause();
					if (log.debugOn)
						log.debugWithCause("_deleteUserContent: faild", log.debugOn ? e : ex);

					if (params.onErrorMsg != null)
						serverEx.forceMessage = params.onErrorMsg;

					notifyError(callback, serverEx);
				} else {
					log.fatalWithCause("_deleteUserContent: faild", log.debugOn ? e : ex);
					if (params.onErrorMsg != null)
						notifyError(callback, new Exception(params.onErrorMsg, log.debugOn ? e : ex));
					else
						notifyError(callback, e);
				}
			} else if (e.getCause() instanceof ServerException) {
				if (log.debugOn)
					log.debugWithCause("_deleteUserContent: faild", log.debugOn ? e : ex);
			} else
				log.fatalWithCause("_deleteUserContent: faild", log.debugOn ? e : ex);
		}
	}

	/**
	 * Fetches a Dtos.RefreshResult from /userContent/getRefreshWithNotifications. Every query
	 * param is optional, so unlike the other do-methods this one has no IllegalArgumentException
	 * check.
	 */
	protected void doGetRefresh(UserContentRequestParams.GetRefreshParams params, IRequestListener<Dtos.RefreshResult> callback) {
		RuntimeException ex = null;
		if (log.debugOn) {
			// The debug line lists only the params that are set, matching the query string built
			// below.
			StringBuffer buf = new StringBuffer().append("_getRefresh: ");
			if (params.offset != null)
				buf.append(" offset: " + params.offset);
			if (params.max != null)
				buf.append(" max: " + params.max);
			if (params.orderBy != null)
				buf.append(" orderBy: " + params.orderBy);
			if (params.order != null)
				buf.append(" order: " + params.order);
			if (params.since != null)
				buf.append(" since: " + params.since);
			if (params.localTs != null)
				buf.append(" localTs: " + params.localTs);
			log.debug(buf.toString());
		}

		if (params.showLoadingMsg)
			Mnode20Application.showLoading("/userContent/getRefreshWithNotifications");

		final RestTemplate template = new RestTemplate();
		template.getMessageConverters().clear();

		Map<String, List<String>> filters = new HashMap<String, List<String>>();
		filters.put("filterContent", Arrays.asList("userContents"));
		filters.put("filterRole", Arrays.asList("users"));
		filters.put("filterUser", Arrays.asList("devices", "scannedImages", "uploadedImages", "userContents", "client", "profile", "role"));
		filters.put("filterContentType", Arrays.asList("contents"));
		filters.put("filterLocation", Arrays.asList("events"));
		filters.put("filterClient", Arrays.asList("users"));
		filters.put("filterOrganizer", Arrays.asList("contents"));
		filters.put("filterEvent", Arrays.asList("bookmarkedUserContents"));
		filters.put("filterImage", Arrays.asList("scannedUsers"));
		filters.put("filterBillingPlatform", Arrays.asList("contentBillingPlatforms"));
		filters.put("filterContentSubType", Arrays.asList("contents"));

		// Here the only converter is a Dtos.DtoFactoryRefreshResult given the same filter map, so
		// it alone has to read the response as a RefreshResult.
		template.getMessageConverters().add(new Dtos.DtoFactoryRefreshResult(filters));

		template.setRequestFactory(authedRequestFactory);
		template.setErrorHandler(new DefaultResponseErrorHandler());

		try {
			final HttpHeaders headers = new HttpHeaders();
			headers.setAccept(Collections.singletonList(MediaType.valueOf("application/json")));

			String url = Mnode20Application.getApiUrl() + "/userContent/getRefreshWithNotifications";
			final HttpEntity<String> requestEntity = new HttpEntity<String>(headers);
			Uri.Builder builder = Uri.parse(url).buildUpon();

			// Each param is added only when non-null, so an unset one is absent from the query
			// rather than empty. For example, orderBy "date" and order "desc" with the rest null
			// give ".../getRefreshWithNotifications?orderBy=date&order=desc".
			if (params.offset != null)
				builder.appendQueryParameter("offset", params.offset.toString());
			if (params.max != null)
				builder.appendQueryParameter("max", params.max.toString());
			if (params.orderBy != null)
				builder.appendQueryParameter("orderBy", params.orderBy);
			if (params.order != null)
				builder.appendQueryParameter("order", params.order);
			if (params.since != null)
				builder.appendQueryParameter("since", params.since.toString());
			if (params.localTs != null)
				builder.appendQueryParameter("localTs", params.localTs.toString());

			final ResponseEntity<Dtos.RefreshResult> responseEntity = template.exchange(builder.build().toString(), HttpMethod.GET, requestEntity, Dtos.RefreshResult.class);

			final Dtos.RefreshResult result = responseEntity.getBody();
			// An empty body is reported as a failure rather than as a null result.
			if (result == null)
				throw new RuntimeException("refreshResult == null");

			if (params.showLoadingMsg)
				Mnode20Application.hideLoading("/userContent/getRefreshWithNotifications");

			if (callback != null)
				notifySuccess(callback, result);
		} catch (RuntimeException e) {
			if (params.showLoadingMsg)
				Mnode20Application.hideLoading("/userContent/getRefreshWithNotifications");

			if (callback != null) {
				if (e.getCause() instanceof ServerException) {
					ServerException serverEx = (ServerException) e.getCause();
					if (log.debugOn)
						log.debugWithCause("_getRefresh: faild", log.debugOn ? e : ex);

					if (params.onErrorMsg != null)
						serverEx.forceMessage = params.onErrorMsg;

					notifyError(callback, serverEx);
				} else {
					log.fatalWithCause("_getRefresh: faild", log.debugOn ? e : ex);
					if (params.onErrorMsg != null)
						notifyError(callback, new Exception(params.onErrorMsg, log.debugOn ? e : ex));
					else
						notifyError(callback, e);
				}
			} else if (e.getCause() instanceof ServerException) {
				if (log.debugOn)
					log.debugWithCause("_getRefresh: faild", log.debugOn ? e : ex);
			} else
				log.fatalWithCause("_getRefresh: faild", log.debugOn ? e : ex);
		}
	}

	@Override
	public void bookmarkEvent(UserContentRequestParams.BookmarkEventParams params, IRequestListener<UserContent> callback) {
		try {
			doBookmarkEvent(params, callback);
		} catch (Exception e) {
			log.fatalWithCause("bookmarkEvent: ex: " + e.getMessage(), log.debugOn ? e : null);
			if (callback != null)
				notifyError(callback, e);
		}
	}

	@Override
	public void deleteBookmark(UserContentRequestParams.DeleteBookmarkEventParams params, IRequestListener<UserContent> callback) {
		try {
			doDeleteBookmarkEvent(params, callback);
		} catch (Exception e) {
			log.fatalWithCause("deleteBookmarkEvent: ex: " + e.getMessage(), log.debugOn ? e : null);
			if (callback != null)
				notifyError(callback, e);
		}
	}

	@Override
	public void deleteUserContent(UserContentRequestParams.DeleteUserContentParams params, IRequestListener<UserContent> callback) {
		try {
			doDeleteUserContent(params, callback);
		} catch (Exception e) {
			log.fatalWithCause("deleteUserContent: ex: " + e.getMessage(), log.debugOn ? e : null);
			if (callback != null)
				notifyError(callback, e);
		}
	}

	@Override
	public void fetchRefresh(UserContentRequestParams.GetRefreshParams params, IRequestListener<Dtos.RefreshResult> callback) {
		try {
			doGetRefresh(params, callback);
		} catch (Exception e) {
			log.fatalWithCause("getRefresh: ex: " + e.getMessage(), log.debugOn ? e : null);
			if (callback != null)
				notifyError(callback, e);
		}

	}

}
