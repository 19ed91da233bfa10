/*
 * Sends one authenticated GET that updates a notification's state and hands the server's Boolean
 * reply to an IRequestListener. updateNotificationState delegates to doUpdateNotificationState.
 * That method checks params, optionally shows a loading indicator keyed by the request path, runs
 * the request synchronously on the caller's thread and reports through notifySuccess or
 * notifyError. Request failures are handled inside that method, while anything thrown before its
 * try reaches the outer catch in updateNotificationState.
 */
package de.velmevel.plakaat.adapter;

import android.content.Context;
import android.net.Uri;

import de.velmevel.logging.Logger;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.net.DefaultAuthedRequestFactory;
import de.velmevel.plakaat.net.DefaultRequestFactory;
import de.velmevel.plakaat.net.DefaultResponseErrorHandler;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.NotificationRequestParams;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.view.util.ViewUtils;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.util.Collections;

public abstract class AbstractNotificationService implements NotificationManager {
	protected final Logger log = Logger.getLogger(getClass());

	protected Context context;
    protected DefaultRequestFactory requestFactory;
    protected DefaultAuthedRequestFactory authedRequestFactory;
	

	protected <T> void notifySuccess(IRequestListener<T> callback, final T arg) {
		if (callback != null)
			callback.onSuccess(arg);
	}

	/**
	 * Looks for a ServerException only in th itself and in its direct cause; if neither holds one,
	 * the first argument is null. For example, a RuntimeException wrapping a ServerException gives
	 * onError(serverEx, runtimeEx).
	 */
	protected void notifyError(IRequestListener<?> callback, final Throwable th) {
		if (callback != null){
			ServerException serverException = null;
			if (th instanceof ServerException)
				serverException = ViewUtils.cast(th);
			else if (th != null && th.getCause() instanceof ServerException)
				serverException = ViewUtils.cast(th.getCause());
			
			callback.onError(serverException, th);
		}
	}


	protected void doUpdateNotificationState(NotificationRequestParams.UpdateNotificationStateParams params, IRequestListener<Boolean> callback)
	{
		if (log.debugOn) {
			StringBuffer buf = new StringBuffer().append("_updateNotificationState: ");
			buf.append(" tt: " + params.tt);
			buf.append(" state: " + params.state);
			log.debug(buf.toString());
		}
		
		// ex is never assigned, so each "log.debugOn ? e : ex" below passes e when debug logging
		// is on and null otherwise.
		RuntimeException ex = null;
		
		// These throws happen before showLoading and outside the try, so no indicator is left
		// open; updateNotificationState logs them and reports them to the callback.
		if(params.tt == null)
			throw new IllegalArgumentException("missing req param: 'tt'");
		if(params.state == null)
			throw new IllegalArgumentException("missing req param: 'state'");
		
		if(params.showLoadingMsg)
			Mnode20Application.showLoading("/notification/updateNotificationState");
		
		// Clearing the default converters leaves Jackson as the only reader, so the Boolean body
		// has to arrive as JSON.
		final RestTemplate template = new RestTemplate();
		template.getMessageConverters().clear();
		template.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		
		template.setRequestFactory(authedRequestFactory);
		template.setErrorHandler(new DefaultResponseErrorHandler());

		try {
			final HttpHeaders headers = new HttpHeaders();
			headers.setAccept(Collections.singletonList(MediaType.valueOf("application/json")));
		
			
			String url = Mnode20Application.getApiUrl() + "/notification/updateNotificationState";
			final HttpEntity<String> requestEntity = new HttpEntity<String>(headers);
			Uri.Builder builder = Uri.parse(url).buildUpon();

			builder.appendQueryParameter("tt", params.tt);
			builder.appendQueryParameter("state", params.state);
            
			final ResponseEntity<Boolean> responseEntity = template.exchange(builder.build().toString(), HttpMethod.GET, requestEntity, Boolean.class);
           
			final Boolean result = responseEntity.getBody();
			// A missing body is turned into a failure, so onSuccess never receives null.
			if (result == null)
				throw new RuntimeException("boolean == null");

			if(params.showLoadingMsg)
				Mnode20Application.hideLoading("/notification/updateNotificationState");
			
			// A RuntimeException thrown by onSuccess is caught below as well and reported to the
			// same callback.
			if (callback != null) 
				notifySuccess(callback, result);
		}
		catch(RuntimeException e) {
			if(params.showLoadingMsg)
				Mnode20Application.hideLoading("/notification/updateNotificationState");
			
			if(callback != null) {
				// A ServerException cause counts as a reply from the server. It is logged only at
				// debug level, gets onErrorMsg as forceMessage when one is set, and is sent so the
				// callback receives it as both arguments.
				if(e.getCause() instanceof ServerException) {
					ServerException serverEx = (ServerException)e.getCause();
					if(log.debugOn)
						log.debugWithCause("_updateNotificationState: faild", log.debugOn ? e : ex);
					
					if(params.onErrorMsg != null)
						serverEx.forceMessage = params.onErrorMsg;
					
					notifyError(callback, serverEx);
				}
				else {
					log.fatalWithCause("_updateNotificationState: faild", log.debugOn ? e : ex);
					if(params.onErrorMsg != null)
						notifyError(callback, new Exception(params.onErrorMsg, log.debugOn ? e : ex));
					else
						notifyError(callback, e);
				}
			}
			else if(e.getCause() instanceof ServerException) {
				if(log.debugOn)
					log.debugWithCause("_updateNotificationState: faild", log.debugOn ? e : ex);
			}
			else
				log.fatalWithCause("_updateNotificationState: faild", log.debugOn ? e : ex);
		}
	}

	@Override
	public void updateNotificationState(NotificationRequestParams.UpdateNotificationStateParams params, IRequestListener<Boolean> callback) {
		try {
			doUpdateNotificationState(params, callback);
		} catch (Exception e) {
			log.fatalWithCause("updateNotificationState: ex: " + e.getMessage(), log.debugOn ? e : null);
			if(callback != null)
				notifyError(callback, e);
		}
	}
}
