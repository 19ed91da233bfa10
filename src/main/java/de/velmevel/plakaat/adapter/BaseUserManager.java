/*
 * Talks to the server's user endpoints (login, logout, device-id registration and profile update)
 * and reports each outcome through an IRequestListener. Each public method calls a matching
 * do-method inside a catch-all, so any exception thrown outside the request itself still reaches
 * the listener. Each do-method checks its parameters, optionally shows a loading indicator, builds
 * a fresh RestTemplate with one message converter and one of the two request factories, and runs a
 * single blocking exchange. Success and failure both hide the indicator before the listener is
 * told. Failures are split by whether a ServerException is the cause of the RuntimeException.
 */
package de.velmevel.plakaat.adapter;

import android.content.Context;
import android.net.Uri;

import de.velmevel.view.util.ViewUtils;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.net.DefaultAuthedRequestFactory;
import de.velmevel.plakaat.net.DefaultRequestFactory;
import de.velmevel.plakaat.net.DefaultResponseErrorHandler;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.net.UserRequestParams;
import de.velmevel.plakaat.net.model.ModelFactoryUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Subclasses must fill in context and both request factories and implement the rest of
 * UserManager; this class only reads the factories.
 */
public abstract class BaseUserManager implements UserManager {

    protected final Logger logger = Logger.getLogger(getClass());
    /**
     * Not read in this class.
     */
    protected Context context;
    /**
     * Used by logout and updateProfile, which need an authenticated session.
     */
    protected DefaultAuthedRequestFactory authedRequestFactory;
    /**
     * Used by login and registerViaDeviceId, which run before a session exists.
     */
    protected DefaultRequestFactory requestFactory;

    /**
     * A null listener means the caller doesn't want the result, so the call is dropped quietly.
     */
    protected <T> void notifySuccess(IRequestListener<T> listener, T result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    /**
     * Finds the ServerException directly or one level down as the cause, and passes null when
     * there is none, so the listener gets both the typed server error and the raw throwable. For
     * example, an IllegalArgumentException reaches onError as (null, ex), while a RuntimeException
     * wrapping a ServerException reaches it as (thatServerException, ex).
     */
    protected void notifyError(IRequestListener<?> listener, Throwable e) {
        if (listener != null) {
            ServerException serverEx = null;
            if (e instanceof ServerException) {
                serverEx = ViewUtils.cast(e);
            } else if (e != null && e.getCause() instanceof ServerException) {
                serverEx = ViewUtils.cast(e.getCause());
            }
            listener.onError(serverEx, e);
        }
    }

    /**
     * Blocks until the GET returns, so it must run off the UI thread if the request factory
     * blocks. It may throw IllegalArgumentException, and throws NullPointerException when the
     * params are null; login() catches both.
     */
    protected void doLogin(UserRequestParams.LoginParams _REQUEST_PARAM_, IRequestListener<User> listener) {
        // Only the login id is written out; the password is masked.
        if (logger.debugOn) {
            StringBuffer buffer = new StringBuffer("_login: ")
                    .append(" emailOrPhoneOrDeviceId: " + _REQUEST_PARAM_.emailOrPhoneOrDeviceId)
                    .append(" passwort: ***");

            logger.debug(buffer.toString());
        }

        // These checks run before the try block, so their exceptions skip the loading indicator
        // and the error routing below and are handled by login().
        if (_REQUEST_PARAM_.emailOrPhoneOrDeviceId == null) {
            throw new IllegalArgumentException("missing req param: 'emailOrPhoneOrDeviceId'");
        }

        if (_REQUEST_PARAM_.passwort == null) {
            throw new IllegalArgumentException("missing req param: 'passwort'");
        }

        // The path string is the key for the indicator, so the matching hideLoading calls must
        // pass the same string.
        if (_REQUEST_PARAM_.showLoadingMsg) {
            Mnode20Application.showLoading("/user/login");
        }
        RestTemplate restTemplate = new RestTemplate();
        // With the default converters removed, ModelFactoryUser is the only converter, so it alone
        // must turn the response into a User.
        restTemplate.getMessageConverters().clear();
        // The keys name filters and the values list property names, and the map is handed to
        // ModelFactoryUser as it stands.
        Map<String, List<String>> filter;
        filter = new HashMap<String, List<String>>();
        filter.put("filterUser", Arrays.asList(new String[]{"scannedImages", "uploadedImages", "userContents"}));
        filter.put("filterRole", Arrays.asList(new String[]{"users"}));
        filter.put("filterClient", Arrays.asList(new String[]{"users"}));
        restTemplate.getMessageConverters().add(new ModelFactoryUser(false, filter));

        restTemplate.setRequestFactory(requestFactory);

        // A fresh handler for every request, so no error state carries over between calls.
        DefaultResponseErrorHandler responseErrorHandler = new DefaultResponseErrorHandler();
        restTemplate.setErrorHandler(responseErrorHandler);

        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(
                    MediaType.valueOf("application/json")));
            String url = Mnode20Application.getApiUrl() + "/user/login";
            HttpEntity requestEntity = new HttpEntity<>(headers);

            // Uri.Builder percent-encodes both values, so characters such as '&' or '+' in the id
            // or password don't split the query.
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            uriBuilder.appendQueryParameter("emailOrPhoneOrDeviceId", _REQUEST_PARAM_.emailOrPhoneOrDeviceId);
            uriBuilder.appendQueryParameter("passwort", _REQUEST_PARAM_.passwort);
            String requesturl = uriBuilder.build().toString();

            // A null body is turned into a RuntimeException inside the try, so it hides the
            // indicator and is reported like a non-server failure, logged as fatal.
            User user = (User) restTemplate.exchange(requesturl, HttpMethod.GET, requestEntity, User.class).getBody();
            if (user == null) {
                throw new RuntimeException("user == null");
            }
            if (_REQUEST_PARAM_.showLoadingMsg) {
                Mnode20Application.hideLoading("/user/login");
            }
            if (listener != null) {
                notifySuccess(listener, user);
            }
        } catch (RuntimeException ex) {
            // The indicator is hidden before any logging or callback, so it is cleared even when
            // the listener throws.
            if (_REQUEST_PARAM_.showLoadingMsg) {
                Mnode20Application.hideLoading("/user/login");
            }
            // With no listener a failure is only logged: server errors only in debug mode,
            // anything else always as fatal.
            if (listener == null) {
                if (ex.getCause() instanceof ServerException) {
                    if (logger.debugOn) {
                        logger.debugWithCause("_login: faild", !logger.debugOn ? null : ex);
                    }
                } else {
                    logger.fatalWithCause("_login: faild", !logger.debugOn ? null : ex);
                }
            } else {
                if (ex.getCause() instanceof ServerException) {
                    if (logger.debugOn) {
                        logger.debugWithCause("_login: faild", !logger.debugOn ? null : ex);
                    }

                    // The onErrorMsg from the params overrides the server's message on the same
                    // exception object before it goes to the listener.
                    ServerException serverEx = (ServerException) ex.getCause();
                    if (_REQUEST_PARAM_.onErrorMsg != null) {
                        serverEx.forceMessage = _REQUEST_PARAM_.onErrorMsg;
                    }
                    notifyError(listener, serverEx);
                } else {
                    logger.fatalWithCause("_login: faild", !logger.debugOn ? null : ex);
                    if (_REQUEST_PARAM_.onErrorMsg != null) {
                        // The original exception is attached as the cause only in debug mode, so
                        // release builds pass just the custom message.
                        notifyError(listener, new Exception(_REQUEST_PARAM_.onErrorMsg, !logger.debugOn ? null : ex));
                    } else {
                        notifyError(listener, ex);
                    }
                }

            }
        }
    }

    /**
     * The body is read as a Boolean; false counts as success and only a missing body fails.
     */
    protected void doLogout(UserRequestParams.LogoutParams _REQUEST_PARAM_, IRequestListener<Boolean> listener) {
        if (logger.debugOn) {
            StringBuffer buffer = new StringBuffer("_logout: ");

            logger.debug(buffer.toString());
        }


        // The same test as a plain showLoadingMsg check in the other methods.
        if (_REQUEST_PARAM_.showLoadingMsg != false) {
            Mnode20Application.showLoading("/user/logout");
        }
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().clear();
        // A plain JSON converter is enough here because the body is a bare Boolean rather than a
        // User graph.
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

        // Logout needs the session, so it goes through the authenticated factory.
        restTemplate.setRequestFactory(authedRequestFactory);

        DefaultResponseErrorHandler responseErrorHandler = new DefaultResponseErrorHandler();
        restTemplate.setErrorHandler(responseErrorHandler);

        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(
                    MediaType.valueOf("application/json")));
            String url = Mnode20Application.getApiUrl() + "/user/logout";
            HttpEntity requestEntity = new HttpEntity<>(headers);

            // No query parameters are added, so this round trip returns the URL unchanged.
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            String requesturl = uriBuilder.build().toString();

            Boolean loggedOut = (Boolean) restTemplate.exchange(requesturl, HttpMethod.GET, requestEntity, Boolean.class).getBody();
            // false is passed on to the listener as it stands; only a missing value is turned into
            // an error.
            if (loggedOut == null) {
                throw new RuntimeException("boolean == null");
            }
            if (_REQUEST_PARAM_.showLoadingMsg != false) {
                Mnode20Application.hideLoading("/user/logout");
            }
            if (listener != null) {
                notifySuccess(listener, loggedOut);
            }
        } catch (RuntimeException ex) {
            if (_REQUEST_PARAM_.showLoadingMsg != false) {
                Mnode20Application.hideLoading("/user/logout");
            }
            // Failure routing, logging and the onErrorMsg override are the same as in doLogin.
            if (listener == null) {
                if (ex.getCause() instanceof ServerException) {
                    if (logger.debugOn) {
                        logger.debugWithCause("_logout: faild", !logger.debugOn ? null : ex);
                    }
                } else {
                    logger.fatalWithCause("_logout: faild", !logger.debugOn ? null : ex);
                }
            } else {
                if (ex.getCause() instanceof ServerException) {
                    if (logger.debugOn) {
                        logger.debugWithCause("_logout: faild", !logger.debugOn ? null : ex);
                    }

                    ServerException serverEx = (ServerException) ex.getCause();
                    if (_REQUEST_PARAM_.onErrorMsg != null) {
                        serverEx.forceMessage = _REQUEST_PARAM_.onErrorMsg;
                    }
                    notifyError(listener, serverEx);
                } else {
                    logger.fatalWithCause("_logout: faild", !logger.debugOn ? null : ex);
                    if (_REQUEST_PARAM_.onErrorMsg != null) {
                        notifyError(listener, new Exception(_REQUEST_PARAM_.onErrorMsg, !logger.debugOn ? null : ex));
                    } else {
                        notifyError(listener, ex);
                    }
                }

            }
        }
    }

    /**
     * Unlike login, this POSTs the params object itself as the JSON body rather than putting
     * values in the query string.
     */
    protected void doRegisterViaDeviceId(UserRequestParams.RegisterViaDeviceIdParams _REQUEST_PARAM_, IRequestListener<User> listener) {
        if (logger.debugOn) {
            StringBuffer buffer = new StringBuffer("_registerViaDeviceId: ")
                    .append(" deviceIdRequiredParam: " + _REQUEST_PARAM_.deviceIdRequiredParam)
                    .append(" language: " + _REQUEST_PARAM_.language);

            logger.debug(buffer.toString());
        }

        // Both fields are checked before anything is sent; these exceptions escape to
        // registerViaDeviceId(), as in doLogin.
        if (_REQUEST_PARAM_.deviceIdRequiredParam == null) {
            throw new IllegalArgumentException("missing req param: 'deviceIdRequiredParam'");
        }

        if (_REQUEST_PARAM_.language == null) {
            throw new IllegalArgumentException("missing req param: 'language'");
        }

        if (_REQUEST_PARAM_.showLoadingMsg) {
            Mnode20Application.showLoading("/user/registerViaDeviceId");
        }
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().clear();
        Map<String, List<String>> filter;
        filter = new HashMap<String, List<String>>();
        // Unlike login and updateProfile there is no filterUser entry, so only the role and client
        // filters are passed to the converter.
        filter.put("filterRole", Arrays.asList(new String[]{"users"}));
        filter.put("filterClient", Arrays.asList(new String[]{"users"}));
        restTemplate.getMessageConverters().add(new ModelFactoryUser(false, filter));

        restTemplate.setRequestFactory(requestFactory);

        DefaultResponseErrorHandler responseErrorHandler = new DefaultResponseErrorHandler();
        restTemplate.setErrorHandler(responseErrorHandler);

        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(
                    MediaType.valueOf("application/json")));
            String url = Mnode20Application.getApiUrl() + "/user/registerViaDeviceId";
            // The params object is the request body, so ModelFactoryUser must be able to write it
            // as well as read the User that comes back.
            HttpEntity requestEntity = new HttpEntity<>(_REQUEST_PARAM_, headers);
            User user = (User) restTemplate.exchange(url, HttpMethod.POST, requestEntity, User.class).getBody();
            if (user == null) {
                throw new RuntimeException("user == null");
            }
            if (_REQUEST_PARAM_.showLoadingMsg) {
                Mnode20Application.hideLoading("/user/registerViaDeviceId");
            }
            if (listener != null) {
                notifySuccess(listener, user);
            }
        } catch (RuntimeException ex) {
            if (_REQUEST_PARAM_.showLoadingMsg) {
                Mnode20Application.hideLoading("/user/registerViaDeviceId");
            }
            if (listener == null) {
                if (ex.getCause() instanceof ServerException) {
                    if (logger.debugOn) {
                        logger.debugWithCause("_registerViaDeviceId: faild", !logger.debugOn ? null : ex);
                    }
                } else {
                    logger.fatalWithCause("_registerViaDeviceId: faild", !logger.debugOn ? null : ex);
                }
            } else {
                if (ex.getCause() instanceof ServerException) {
                    if (logger.debugOn) {
                        logger.debugWithCause("_registerViaDeviceId: faild", !logger.debugOn ? null : ex);
                    }

                    ServerException serverEx = (ServerException) ex.getCause();
                    if (_REQUEST_PARAM_.onErrorMsg != null) {
                        serverEx.forceMessage = _REQUEST_PARAM_.onErrorMsg;
                    }
                    notifyError(listener, serverEx);
                } else {
                    logger.fatalWithCause("_registerViaDeviceId: faild", !logger.debugOn ? null : ex);
                    if (_REQUEST_PARAM_.onErrorMsg != null) {
                        notifyError(listener, new Exception(_REQUEST_PARAM_.onErrorMsg, !logger.debugOn ? null : ex));
                    } else {
                        notifyError(listener, ex);
                    }
                }

            }
        }
    }

    /**
     * No field is required here; the debug line lists only the fields that are set. A null params
     * object fails at the first field access, which is the showLoadingMsg check when debug is off.
     */
    protected void doUpdateProfile(UserRequestParams.UpdateProfileParams _REQUEST_PARAM_, IRequestListener<User> listener) {
        if (logger.debugOn) {
            StringBuffer buffer = new StringBuffer("_updateProfile: ");
            if (_REQUEST_PARAM_.deviceToken != null) {
                buffer.append(" deviceToken: " + _REQUEST_PARAM_.deviceToken);
            }
            if (_REQUEST_PARAM_.firstName != null) {
                buffer.append(" firstName: " + _REQUEST_PARAM_.firstName);
            }
            if (_REQUEST_PARAM_.lastName != null) {
                buffer.append(" lastName: " + _REQUEST_PARAM_.lastName);
            }
            if (_REQUEST_PARAM_.mail != null) {
                buffer.append(" mail: " + _REQUEST_PARAM_.mail);
            }
            if (_REQUEST_PARAM_.phone != null) {
                buffer.append(" phone: " + _REQUEST_PARAM_.phone);
            }
            if (_REQUEST_PARAM_.language != null) {
                buffer.append(" language: " + _REQUEST_PARAM_.language);
            }


            logger.debug(buffer.toString());
        }


        if (_REQUEST_PARAM_.showLoadingMsg) {
            Mnode20Application.showLoading("/user/updateProfile");
        }
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().clear();
        Map<String, List<String>> filter;
        filter = new HashMap<String, List<String>>();
        filter.put("filterUser", Arrays.asList(new String[]{"scannedImages", "uploadedImages", "userContents"}));
        filter.put("filterRole", Arrays.asList(new String[]{"users"}));
        filter.put("filterClient", Arrays.asList(new String[]{"users"}));
        restTemplate.getMessageConverters().add(new ModelFactoryUser(false, filter));

        // A profile update is tied to the logged-in user, so the authenticated factory is used.
        restTemplate.setRequestFactory(authedRequestFactory);

        DefaultResponseErrorHandler responseErrorHandler = new DefaultResponseErrorHandler();
        restTemplate.setErrorHandler(responseErrorHandler);

        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(
                    MediaType.valueOf("application/json")));
            String url = Mnode20Application.getApiUrl() + "/user/updateProfile";
            // The whole params object, including its null fields, is the POST body.
            HttpEntity requestEntity = new HttpEntity<>(_REQUEST_PARAM_, headers);
            User user = (User) restTemplate.exchange(url, HttpMethod.POST, requestEntity, User.class).getBody();
            if (user == null) {
                throw new RuntimeException("user == null");
            }
            if (_REQUEST_PARAM_.showLoadingMsg) {
                Mnode20Application.hideLoading("/user/updateProfile");
            }
            if (listener != null) {
                notifySuccess(listener, user);
            }
        } catch (RuntimeException ex) {
            if (_REQUEST_PARAM_.showLoadingMsg) {
                Mnode20Application.hideLoading("/user/updateProfile");
            }
            if (listener == null) {
                if (ex.getCause() instanceof ServerException) {
                    if (logger.debugOn) {
                        logger.debugWithCause("_updateProfile: faild", !logger.debugOn ? null : ex);
                    }
                } else {
                    logger.fatalWithCause("_updateProfile: faild", !logger.debugOn ? null : ex);
                }
            } else {
                if (ex.getCause() instanceof ServerException) {
                    if (logger.debugOn) {
                        logger.debugWithCause("_updateProfile: faild", !logger.debugOn ? null : ex);
                    }

                    ServerException serverEx = (ServerException) ex.getCause();
                    if (_REQUEST_PARAM_.onErrorMsg != null) {
                        serverEx.forceMessage = _REQUEST_PARAM_.onErrorMsg;
                    }
                    notifyError(listener, serverEx);
                } else {
                    logger.fatalWithCause("_updateProfile: faild", !logger.debugOn ? null : ex);
                    if (_REQUEST_PARAM_.onErrorMsg != null) {
                        notifyError(listener, new Exception(_REQUEST_PARAM_.onErrorMsg, !logger.debugOn ? null : ex));
                    } else {
                        notifyError(listener, ex);
                    }
                }

            }
        }
    }

    /**
     * The catch-all turns any exception that escapes doLogin, such as a failed parameter check,
     * into a fatal log line plus an onError call.
     */
    @Override
    public void login(UserRequestParams.LoginParams _REQUEST_PARAM_, IRequestListener<User> listener) {
        try {
            doLogin(_REQUEST_PARAM_, listener);
        } catch (Exception ex) {
            logger.fatalWithCause("login: ex: " + ex.getMessage(), !logger.debugOn ? null : ex);
            if (listener != null) {
                notifyError(listener, ex);
            }
        }
    }

    /**
     * Same wrapping as login, for doLogout.
     */
    public void logout(UserRequestParams.LogoutParams _REQUEST_PARAM_, IRequestListener<Boolean> listener) {
        try {
            doLogout(_REQUEST_PARAM_, listener);
        } catch (Exception ex) {
            logger.fatalWithCause("logout: ex: " + ex.getMessage(), !logger.debugOn ? null : ex);
            if (listener != null) {
                notifyError(listener, ex);
            }
        }
    }

    /**
     * Same wrapping as login, for doRegisterViaDeviceId.
     */
    public void registerViaDeviceId(UserRequestParams.RegisterViaDeviceIdParams _REQUEST_PARAM_, IRequestListener<User> listener) {
        try {
            doRegisterViaDeviceId(_REQUEST_PARAM_, listener);
        } catch (Exception ex) {
            logger.fatalWithCause("registerViaDeviceId: ex: " + ex.getMessage(), !logger.debugOn ? null : ex);
            if (listener != null) {
                notifyError(listener, ex);
            }
        }
    }

    /**
     * Same wrapping as login, for doUpdateProfile.
     */
    @Override
    public void updateProfile(UserRequestParams.UpdateProfileParams _REQUEST_PARAM_, IRequestListener<User> listener) {
        try {
            doUpdateProfile(_REQUEST_PARAM_, listener);
        } catch (Exception ex) {
            logger.fatalWithCause("updateProfile: ex: " + ex.getMessage(), !logger.debugOn ? null : ex);
            if (listener != null) {
                notifyError(listener, ex);
            }
        }
    }

}
