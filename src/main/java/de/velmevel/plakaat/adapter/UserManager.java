/*
 * Holds the user's session state (login flag, token, user id, cache) and loads, logs in and
 * updates the user, with results passed to listeners.
 */
package de.velmevel.plakaat.adapter;

import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.UserRequestParams;

public interface UserManager {


    boolean isLoggedIn();


    String getToken();

    void setToken(String token);

    Long getUserId();

    void clearCache();

    void reset();


    void loadUser(IRequestListener<User> listener);

    void login(UserRequestParams.LoginParams _REQUEST_PARAM_, IRequestListener<User> listener);

    void updateProfile(UserRequestParams.UpdateProfileParams _REQUEST_PARAM_, IRequestListener<User> listener);
}
