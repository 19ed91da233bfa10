package de.velmevel.plakaat.service2;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.Notification;
import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.net.NotificationRequestParams;
import de.velmevel.plakaat.net.UserContentRequestParams;
import de.velmevel.plakaat.net.dto.Dtos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

/** Sync, bookmarks, notification state and image upload, each as the screens start it. */
public class DataServicesTest extends ServiceTest {

    AsyncImageRecognitionService images;
    BookmarkService bookmarks;

    /** A photo taken at the harbour goes up as the camera screen sends it. */
    Image submit(Bitmap photo) throws Exception {
        images = AsyncImageRecognitionService.getInstance(context);
        bookmarks = BookmarkService.getInstance(context);
        Location location = new Location("gps");
        location.setLatitude(53.55);
        location.setLongitude(9.99);
        Answer<List<Image>> answer = await(a -> images.submitBitmap(images.scaleBitmap(photo), location, screen(a)));
        assertNull(answer.error);
        return answer.value.get(0);
    }

    Image submitPoster(long contentUid) throws Exception {
        byte[] jpeg = server.referenceJpeg(contentUid);
        return submit(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    static UserContent userContent() {
        return DaoManager.getInstance().getUserContentDao().loadAll().get(0);
    }

    @Test
    public void photoOfAPosterIsStoredLinkedToItsContent() throws Exception {
        signIn();
        Image image = submitPoster(1);

        Image stored = DaoManager.getInstance().getImageDao().load(image.getUid());
        assertEquals(Long.valueOf(1), stored.getContent().getUid());
        assertEquals("USER_UPLOAD", stored.getStage());
        assertEquals(53.55, stored.getLatitude(), 1e-9);
        assertEquals(2, stored.getContent().getEvents().size());
        // the draft kept while the photo was on its way became the server's image
        assertEquals(2, DaoManager.getInstance().getImageDao().loadAll().size());
    }

    @Test
    public void photoOfSomethingElseStaysAnUnknownImage() throws Exception {
        signIn();
        Bitmap wall = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        wall.eraseColor(Color.GRAY);

        Image image = submit(wall);

        assertEquals("USER_UPLOAD", DaoManager.getInstance().getImageDao().load(image.getUid()).getStage());
        assertNull(DaoManager.getInstance().getImageDao().load(image.getUid()).getContent());
        assertTrue(DaoManager.getInstance().getContentDao().loadAll().isEmpty());
    }

    @Test
    public void deleteFromServerRemovesTheImageHereAndThere() throws Exception {
        signIn();
        Image image = submitPoster(2);

        assertNull(await((Answer<Object> a) -> images.deleteFromServer(image, a)).error);
        assertNull(DaoManager.getInstance().getImageDao().load(image.getUid()));

        // the server answers a second delete with its error, which reaches the listener
        Answer<Object> again = await(a -> images.deleteFromServer(image, a));
        assertEquals("de.velmevel.iware.service.exception.NotFoundServiceException", again.serverException.getExceptionClass());
    }

    @Test
    public void bookmarkThenDeleteBookmarkThenDeleteUserContent() throws Exception {
        signIn();
        submitPoster(1);
        String deviceId = Mnode20Application.getCurrentUserId();

        await((Answer<UserContent> a) -> bookmarks.bookmarkEvent(UserContentRequestParams.BookmarkEventParams.create(12L), a));
        assertEquals(Long.valueOf(12), userContent().getBookmarkEvent().getUid());
        assertEquals(Collections.singletonList(12L), server.bookmarkedEventUids(deviceId));

        await((Answer<UserContent> a) -> bookmarks.deleteBookmark(UserContentRequestParams.DeleteBookmarkEventParams.create(12L), a));
        assertNull(userContent().getBookmarkEvent());
        assertTrue(server.bookmarkedEventUids(deviceId).isEmpty());

        await((Answer<UserContent> a) -> bookmarks.deleteUserContent(UserContentRequestParams.DeleteUserContentParams.create(userContent().getUid()), a));
        assertEquals("DELETED", userContent().getStage());
    }

    public static class ChangeEvents {
        final List<String> names = Collections.synchronizedList(new ArrayList<String>());

        @Subscribe
        public void onChange(DaoManager.DomainEvent<?> event) {
            names.add(event.getClass().getSimpleName());
        }
    }

    @Test
    public void refreshBringsTheUsersDataIntoTheStoreThenOnlyWhatChanged() throws Exception {
        UserService users = UserService.getInstance(context);
        signIn();
        Image upload = submitPoster(1);
        Bitmap wall = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        wall.eraseColor(Color.GRAY);
        Image unknown = submit(wall);
        // the store is emptied at logout; signing in again leaves only the user in it
        await((Answer<Boolean> a) -> users.logout(de.velmevel.plakaat.net.UserRequestParams.LogoutParams.create(), a));
        signIn();
        assertNull(DaoManager.getInstance().getImageDao().load(upload.getUid()));
        ChangeEvents changes = new ChangeEvents();
        EventBus.getDefault().register(changes);

        Dtos.RefreshResult result = await(bookmarks::refresh).value;

        assertEquals(1, result.getNotifications().size());
        assertEquals(Long.valueOf(1), userContent().getContent().getUid());
        assertEquals(2, userContent().getContent().getEvents().size());
        assertEquals(Long.valueOf(1), DaoManager.getInstance().getImageDao().load(upload.getUid()).getContent().getUid());
        assertEquals(1, DaoManager.getInstance().getNotificationDao().loadAll().size());
        assertEquals("USER_UPLOAD", DaoManager.getInstance().getImageDao().load(unknown.getUid()).getStage());
        assertTrue(changes.names.containsAll(Arrays.asList("UserContentInsertedEvent", "ContentInsertedEvent",
                "EventInsertedEvent", "ImageInsertedEvent", "NotificationInsertedEvent")));

        // nothing changed since: an empty answer, and the store keeps what it has
        Dtos.RefreshResult empty = await(bookmarks::refresh).value;
        assertNull(empty.getNotifications());
        assertNull(empty.getUserContents());
        assertEquals(1, DaoManager.getInstance().getUserContentDao().loadAll().size());
    }

    @Test
    public void rowsTheServerDroppedGoAtTheNextRefresh() throws Exception {
        signIn();
        Image upload = submitPoster(1);
        await(bookmarks::refresh);
        await((Answer<UserContent> a) -> bookmarks.deleteUserContent(UserContentRequestParams.DeleteUserContentParams.create(userContent().getUid()), a));

        await(bookmarks::refresh);

        assertTrue(DaoManager.getInstance().getUserContentDao().loadAll().isEmpty());
        assertNull(DaoManager.getInstance().getContentDao().load(1L));
        assertNull(DaoManager.getInstance().getImageDao().load(upload.getUid()));
    }

    @Test
    public void clickOnANotificationSendsClickedForItsToken() throws Exception {
        signIn();
        submitPoster(2);
        await(bookmarks::refresh);
        Notification notification = DaoManager.getInstance().getNotificationDao().loadAll().get(0);

        Answer<Boolean> answer = await(a -> ContentRequestService.getInstance(context).updateNotificationState(
                NotificationRequestParams.UpdateNotificationStateParams.create(notification.getTrackableToken(), "CLICKED"), a));

        assertTrue(answer.value);
        assertEquals(Arrays.asList("SENT", "CLICKED"), server.notificationStates(notification.getTrackableToken()));
    }
}
