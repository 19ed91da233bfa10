/*
 * Performs the two image calls of ImageOperations against the REST API: deleting an image by uid
 * and recognising images from uploaded JPEG bytes. Each public method delegates to an execute
 * method and turns anything that escapes it into an error callback. An execute method shows the
 * loading indicator if asked, builds a fresh RestTemplate whose only response reader is a
 * ModelFactoryImage with a fixed filter map, and sends through authedRequestFactory. It reports
 * through notifySuccess or notifyError. Failures whose direct cause is a ServerException reach the
 * callback as that exception, optionally with a forced message; other failures are logged as
 * fatal.
 */
package de.velmevel.plakaat.adapter;

import android.content.Context;
import android.net.Uri;

import de.velmevel.view.util.ViewUtils;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.net.DefaultAuthedRequestFactory;
import de.velmevel.plakaat.net.DefaultRequestFactory;
import de.velmevel.plakaat.net.DefaultResponseErrorHandler;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ImageRequestParams;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.net.model.ModelFactoryImage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public abstract class ImageRequestService
    implements ImageOperations {

    protected final Logger log = Logger.getLogger(getClass());

    protected Context context;

    protected DefaultRequestFactory requestFactory;
    /**
     * Must be assigned before any request, since both execute methods hand it to RestTemplate.
     */
    protected DefaultAuthedRequestFactory authedRequestFactory;

    /**
     * A null callback makes both notify methods do nothing.
     */
    protected <T> void notifySuccess(IRequestListener<T> callback, T t) {
        if (callback != null) {
            callback.onSuccess(t);
        }
    }

    protected void notifyError(IRequestListener<?> callback, Throwable t) {
        if (callback != null) {
            // Only t itself and its direct cause are checked. For a RuntimeException wrapping a
            // ServerException, ex becomes the wrapped one. For anything else ex stays null, while
            // t still goes to onError.
            ServerException ex = null;
            if (t instanceof ServerException) {
                ex = ViewUtils.cast(t);
            } else {
                if (t != null) {
                    if (t.getCause() instanceof ServerException) {
                        ex = ViewUtils.cast(t.getCause());
                    }
                }
            }
            callback.onError(ex, t);
        }
    }

    protected void executeDeleteImage(final ImageRequestParams.DeleteImageParams params, final IRequestListener<Image> callback) {
        if (log.debugOn) {
            StringBuffer strB = new StringBuffer("_deleteImage: ")
                .append(" imageUid: " + params.imageUid);
            log.debug(strB.toString());
        }
        // Thrown before the indicator is shown and outside the try, so it reaches deleteImage,
        // which logs it and passes it to notifyError.
        if (params.imageUid == null) {
            throw new IllegalArgumentException("missing req param: 'imageUid'");
        }
        if (params.showLoadingMsg) {
            Mnode20Application.showLoading("/image/deleteImage");
        }
        // A new RestTemplate is built per call. Clearing the default converters leaves
        // ModelFactoryImage as the only one, so the response body is read only through it.
        RestTemplate restService = new RestTemplate();

        restService.getMessageConverters().clear();
        // Identical to the map in executeRecognizeImage. Only the first ModelFactoryImage argument
        // differs: false here and true there.
        Map jsonFilter = new HashMap();
        jsonFilter.put("filterRole", Arrays.asList("users"));
        jsonFilter.put("filterUser", Arrays.asList("devices", "scannedImages", "uploadedImages", "userContents", "client", "profile", "role"));
        jsonFilter.put("filterContentType", Arrays.asList("contents"));
        jsonFilter.put("filterLocation", Arrays.asList("events"));
        jsonFilter.put("filterClient", Arrays.asList("users"));
        jsonFilter.put("filterOrganizer", Arrays.asList("contents"));
        jsonFilter.put("filterEvent", Arrays.asList("bookmarkedUserContents"));
        jsonFilter.put("filterImage", Arrays.asList("scannedUsers"));
        jsonFilter.put("filterBillingPlatform", Arrays.asList("contentBillingPlatforms"));
        jsonFilter.put("filterContentSubType", Arrays.asList("contents"));
        restService.getMessageConverters().add(new ModelFactoryImage(false, jsonFilter));
        restService.setRequestFactory(authedRequestFactory);
        restService.setErrorHandler(new DefaultResponseErrorHandler());

        try {
            HttpHeaders headers = new HttpHeaders();

            headers.setAccept(Collections.singletonList(MediaType.valueOf("application/json")));
            String urlS = Mnode20Application.getApiUrl() + "/image/deleteImage";

            HttpEntity<Object> requestEntity = new HttpEntity(headers);
            Uri.Builder uriBuilder = Uri.parse(urlS).buildUpon();
            uriBuilder.appendQueryParameter("imageUid", params.imageUid.toString());
            // GET with the uid as query parameter; the body is decoded to an Image by the
            // converter above.
            Image image = (Image) restService.exchange(uriBuilder.build().toString(), HttpMethod.GET, requestEntity, Image.class).getBody();
            // A missing body becomes a RuntimeException, so the catch block reports it instead of
            // passing null to onSuccess.
            if (image == null) {
                throw new RuntimeException("image == null");
            }
            // The indicator is hidden before the callback runs, so the callback sees it already
            // gone.
            if (params.showLoadingMsg) {
                Mnode20Application.hideLoading("/image/deleteImage");
            }
            if (callback != null) {
                notifySuccess(callback, image);
            }
        } catch (RuntimeException e) {
            // Hides the indicator on failure too, so it does not stay shown after an error.
            if (params.showLoadingMsg) {
                Mnode20Application.hideLoading("/image/deleteImage");
            }
            // Without a callback the error is only logged: server errors at debug level, anything
            // else as fatal.
            if (callback == null) {
                if (e.getCause() instanceof ServerException) {
                    if (log.debugOn) {
                        log.debugWithCause("_deleteImage: faild", log.debugOn ? e : null);
                    }
                } else {
                    log.fatalWithCause("_deleteImage: faild", log.debugOn ? e : null);
                }
            } else {
                if (e.getCause() instanceof ServerException) {
                    if (log.debugOn) {
                        log.debugWithCause("_deleteImage: faild", log.debugOn ? e : null);
                    }
                    ServerException cause = (ServerException) e.getCause();
                    // onErrorMsg overrides the message of the server error through forceMessage
                    // before it is handed on.
                    if (params.onErrorMsg != null) {
                        cause.forceMessage = params.onErrorMsg;
                    }
                    notifyError(callback, cause);
                } else {
                    log.fatalWithCause("_deleteImage: faild", log.debugOn ? e : null);
                    // For other failures, onErrorMsg replaces the exception with a plain Exception
                    // carrying that message. The original is attached as cause only when debug
                    // logging is on.
                    if (params.onErrorMsg != null) {
                        notifyError(callback, new Exception(params.onErrorMsg, log.debugOn ? e : null));
                    } else {
                        notifyError(callback, e);
                    }
                }
            }
        }
    }

    protected void executeRecognizeImage(final ImageRequestParams.RecognizeImageViaImageParams params, final IRequestListener<List<Image>> callback) {
        if (log.debugOn) {
            StringBuffer strB = new StringBuffer("_recognizeImageViaImage: ");
            if (params.altitude != null) strB.append(" altitude: " + params.altitude);
            if (params.latitude != null) strB.append(" latitude: " + params.latitude);
            if (params.longitude != null) strB.append(" longitude: " + params.longitude);
            if (params.horizontalAccuracy != null) strB.append(" horizontalAccuracy: " + params.horizontalAccuracy);
            if (params.verticalAccuracy != null) strB.append(" verticalAccuracy: " + params.verticalAccuracy);
            if (params.timestamp != null) strB.append(" timestamp: " + params.timestamp);
            if (params.imageUuid != null) strB.append(" imageUuid: " + params.imageUuid);
            log.debug(strB.toString());
        }
        if (params.showLoadingMsg) {
            Mnode20Application.showLoading("/image/recognizeImageViaImage");
        }
        // Besides the ModelFactoryImage reader, a ByteArrayHttpMessageConverter is added so the
        // byte[] request body can be written.
        RestTemplate restService = new RestTemplate();

        restService.getMessageConverters().clear();
        Map jsonFilter = new HashMap();
        jsonFilter.put("filterRole", Arrays.asList("users"));
        jsonFilter.put("filterUser", Arrays.asList("devices", "scannedImages", "uploadedImages", "userContents", "client", "profile", "role"));
        jsonFilter.put("filterContentType", Arrays.asList("contents"));
        jsonFilter.put("filterLocation", Arrays.asList("events"));
        jsonFilter.put("filterClient", Arrays.asList("users"));
        jsonFilter.put("filterOrganizer", Arrays.asList("contents"));
        jsonFilter.put("filterEvent", Arrays.asList("bookmarkedUserContents"));
        jsonFilter.put("filterImage", Arrays.asList("scannedUsers"));
        jsonFilter.put("filterBillingPlatform", Arrays.asList("contentBillingPlatforms"));
        jsonFilter.put("filterContentSubType", Arrays.asList("contents"));
        restService.getMessageConverters().add(new ModelFactoryImage(true, jsonFilter));
        restService.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        restService.setRequestFactory(authedRequestFactory);
        restService.setErrorHandler(new DefaultResponseErrorHandler());

        try {
            HttpHeaders headers = new HttpHeaders();

            headers.setAccept(Collections.singletonList(MediaType.valueOf("application/json")));
            String urlS = Mnode20Application.getApiUrl() + "/image/recognizeImageViaImage";

            // the image bytes are sent as the request body
            headers.set("Content-Type", "image/jpeg");

            // params.data is the request body, while the Accept header still asks for JSON.
            HttpEntity<byte[]> requestEntity = new HttpEntity(params.data, headers);
            Uri.Builder uriBuilder = Uri.parse(urlS).buildUpon();
            // Each location and time value is appended only when non-null. With only latitude 52.5
            // and longitude 13.4 set, the query becomes "?latitude=52.5&longitude=13.4".
            if (params.altitude != null) {
                uriBuilder.appendQueryParameter("altitude", params.altitude.toString());
            }
            if (params.latitude != null) {
                uriBuilder.appendQueryParameter("latitude", params.latitude.toString());
            }
            if (params.longitude != null) {
                uriBuilder.appendQueryParameter("longitude", params.longitude.toString());
            }
            if (params.horizontalAccuracy != null) {
                uriBuilder.appendQueryParameter("horizontalAccuracy", params.horizontalAccuracy.toString());
            }
            if (params.verticalAccuracy != null) {
                uriBuilder.appendQueryParameter("verticalAccuracy", params.verticalAccuracy.toString());
            }
            if (params.timestamp != null) {
                uriBuilder.appendQueryParameter("timestamp", params.timestamp.toString());
            }
            if (params.imageUuid != null) {
                uriBuilder.appendQueryParameter("imageUuid", params.imageUuid);
            }
            // Read as a raw List and cast. An empty list counts as success; only a missing body
            // fails.
            List<Image> o = (List<Image>) restService.exchange(uriBuilder.build().toString(), HttpMethod.POST, requestEntity, List.class).getBody();
            if (o == null) {
                throw new RuntimeException("image == null");
            }
            if (params.showLoadingMsg) {
                Mnode20Application.hideLoading("/image/recognizeImageViaImage");
            }
            if (callback != null) {
                notifySuccess(callback, o);
            }
        } catch (RuntimeException e) {
            if (params.showLoadingMsg) {
                Mnode20Application.hideLoading("/image/recognizeImageViaImage");
            }
            if (callback == null) {
                if (e.getCause() instanceof ServerException) {
                    if (log.debugOn) {
                        log.debugWithCause("_recognizeImageViaImage: faild", log.debugOn ? e : null);
                    }
                } else {
                    log.fatalWithCause("_recognizeImageViaImage: faild", log.debugOn ? e : null);
                }
            } else {
                // Error handling matches executeDeleteImage: with a callback, server causes are
                // passed on, and everything else is logged as fatal.
                if (e.getCause() instanceof ServerException) {
                    if (log.debugOn) {
                        log.debugWithCause("_recognizeImageViaImage: faild", log.debugOn ? e : null);
                    }
                    ServerException cause = (ServerException) e.getCause();
                    if (params.onErrorMsg != null) {
                        cause.forceMessage = params.onErrorMsg;
                    }
                    notifyError(callback, cause);
                } else {
                    log.fatalWithCause("_recognizeImageViaImage: faild", log.debugOn ? e : null);
                    if (params.onErrorMsg != null) {
                        notifyError(callback, new Exception(params.onErrorMsg, log.debugOn ? e : null));
                    } else {
                        notifyError(callback, e);
                    }
                }
            }
        }
    }

    @Override
    public void deleteImage(final ImageRequestParams.DeleteImageParams params, final IRequestListener<Image> callback) {
        try {
            executeDeleteImage(params, callback);
        } catch (Exception ex) {
            log.fatalWithCause("deleteImage: ex: " + ex.getMessage(), log.debugOn ? ex : null);
            if (callback != null) {
                notifyError(callback, ex);
            }
        }
    }

    @Override
    public void recognizeImageViaImage(final ImageRequestParams.RecognizeImageViaImageParams params, final IRequestListener<List<Image>> callback) {
        try {
            executeRecognizeImage(params, callback);
        } catch (Exception ex) {
            log.fatalWithCause("recognizeImageViaImage: ex: " + ex.getMessage(), log.debugOn ? ex : null);
            if (callback != null) {
                notifyError(callback, ex);
            }
        }
    }

}
