package de.velmevel.plakaat.service2;

import static org.junit.Assert.*;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.AppTest;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.domain.Device;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.net.UserRequestParams;
import de.velmevel.plakaat.net.dto.Dtos;

import org.junit.Test;

public class SignInTest extends AppTest {

    @Test
    public void signedInDeviceCarriesItsTokenUntilLogoutClearsItHereAndOnTheServer() throws Exception {
        UserService users = UserService.getInstance(app);
        User user = signIn();
        Device device = users.getDevice();
        assertEquals(Mnode20Application.getCurrentUserId(), device.getDeviceId());
        assertEquals(user.getUid(), device.getUser().getUid());
        assertNotNull(DaoManager.getInstance().getUserDao().load(user.getUid()).getProfile());
        String token = device.getToken();
        // the server answers a request only for the user's id with the device's token
        assertNull(await(BookmarkService.getInstance(app)::refresh).error);

        assertTrue(await((Answer<Boolean> a) -> users.logout(UserRequestParams.LogoutParams.create(), a)).value);
        assertFalse(users.isLoggedIn());
        assertTrue(DaoManager.getInstance().getUserDao().loadAll().isEmpty());

        // signing in again: registering is refused, and the login gives the same user a new token
        assertEquals(user.getUid(), signIn().getUid());
        assertNotNull(users.getToken());
        assertNotEquals(token, users.getToken());
    }

    @Test
    public void errorJsonReachesTheListenerAsServerException() throws Exception {
        UserService users = UserService.getInstance(app);
        signIn();

        Answer<User> wrongPasswort = await(a -> users.login(
                UserRequestParams.LoginParams.create(Mnode20Application.getCurrentUserId(), "wrong"), a));
        assertEquals("403", wrongPasswort.serverException.getStatusCode());
        assertEquals("de.velmevel.iware.service.exception.NotAuthorizedServiceException",
                wrongPasswort.serverException.getExceptionClass());

        // a server that no longer knows the user: the request fails NotFound and the app signs out here
        server.stop();
        startServer();
        Answer<Dtos.RefreshResult> refresh = await(BookmarkService.getInstance(app)::refresh);
        assertEquals("de.velmevel.iware.service.exception.NotFoundServiceException",
                refresh.serverException.getExceptionClass());
        waitFor(() -> !users.isLoggedIn());
    }
}
