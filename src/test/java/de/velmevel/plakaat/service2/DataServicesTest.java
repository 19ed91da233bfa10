/*
 * Drives the bookmark, recognition and user services as the app's screens do, then checks their
 * answers, the test server's state and the rows left in the store. Each call is wrapped in await,
 * which hands the test an Answer to pass as listener and returns that Answer with its value, error
 * or ServerException. Tests submit a poster through image recognition before they touch
 * userContent(), then bookmark, delete, log out or refresh against the test server.
 */
package de.velmevel.plakaat.service2;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.AppTest;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.adapter.ImageOperations;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.net.UserContentRequestParams;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.net.UserRequestParams;
import de.velmevel.plakaat.net.dto.Dtos;
import de.velmevel.plakaat.view.ImageRecognizingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Bookmarks and the sync of the user's data, each as the screens start it. The services run their requests in the
 * background and answer on the UI thread, as on a device.
 */
public class DataServicesTest extends AppTest {

    /**
     * One service instance taken from the app; tests call it through await, passing the Answer as
     * its listener.
     */
    final BookmarkService bookmarks = BookmarkService.getInstance(app);

    /** The listener of a screen whose view the recognizing overlay covers. */
    static ImageOperations.ImageListListener screen(final Answer<List<Image>> answer) {
        // The container becomes the content view of an activity that has run through setup, so any
        // view the service adds to it is attached to a live window.
        final FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(container);
        return new ImageOperations.ImageListListener() {
            @Override
            public ViewGroup getContainer() {
                return container;
            }

            @Override
            public void showImagesInView(List<Image> images, ImageRecognizingView view) {
                answer.onSuccess(images);
            }

            @Override
            public void showError(ServerException serverException, Throwable e, ImageRecognizingView view) {
                answer.onError(serverException, e);
            }
        };
    }

    /** The photo goes up as the camera screen sends it; the recognizing overlay shows its outcome for a second. */
    Image submit(Bitmap photo) throws Exception {
        AsyncImageRecognitionService images = AsyncImageRecognitionService.getInstance(app);
        // The service scales the photo itself before submitting it; the second argument is null.
        Answer<List<Image>> answer = await(500, a -> images.submitBitmap(images.scaleBitmap(photo), null, screen(a)));
        assertNull(answer.error);
        // A recognized photo must answer without error; the tests keep the first image of the
        // list.
        return answer.value.get(0);
    }

    Image submitPoster(long contentUid) throws Exception {
        // The test server's reference JPEG for a content uid, decoded so that it enters like any
        // camera bitmap.
        byte[] jpeg = server.referenceJpeg(contentUid);
        return submit(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    /** A photo of something that is no poster. */
    static Bitmap grayWall() {
        Bitmap wall = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        wall.eraseColor(Color.GRAY);
        return wall;
    }

    static UserContent userContent() {
        // get throws IndexOutOfBoundsException when the store holds no user content, so call this
        // only after a poster was submitted.
        return DaoManager.getInstance().getUserContentDao().loadAll().get(0);
    }

    @Test
    public void bookmarkThenDeleteBookmarkThenDeleteUserContent() throws Exception {
        signIn();
        submitPoster(1);
        // The current user id is the key under which the test server keeps the user's bookmarks.
        String deviceId = Mnode20Application.getCurrentUserId();

        // Bookmarking event 12 must set it both on the stored user content and on the server.
        await((Answer<UserContent> a) -> bookmarks.bookmarkEvent(UserContentRequestParams.BookmarkEventParams.create(12L), a));
        assertEquals(Long.valueOf(12), userContent().getBookmarkEvent().getUid());
        assertEquals(Collections.singletonList(12L), server.bookmarkedEventUids(deviceId));

        await((Answer<UserContent> a) -> bookmarks.deleteBookmark(UserContentRequestParams.DeleteBookmarkEventParams.create(12L), a));
        assertNull(userContent().getBookmarkEvent());
        assertTrue(server.bookmarkedEventUids(deviceId).isEmpty());

        // Deleting the user content keeps its row and only sets its stage to DELETED.
        await((Answer<UserContent> a) -> bookmarks.deleteUserContent(UserContentRequestParams.DeleteUserContentParams.create(userContent().getUid()), a));
        assertEquals("DELETED", userContent().getStage());

        // the server's error for a bookmark it has no user content for reaches the listener
        Answer<UserContent> refused = await(a -> bookmarks.deleteBookmark(UserContentRequestParams.DeleteBookmarkEventParams.create(12L), a));
        // With the content deleted, the server refuses the bookmark with NotFoundServiceException,
        // and the stored stage stays DELETED.
        assertEquals("de.velmevel.iware.service.exception.NotFoundServiceException", refused.serverException.getExceptionClass());
        assertEquals("DELETED", userContent().getStage());
    }

    /**
     * Subscribes to every DaoManager domain event and records its simple class name; the list is
     * synchronized since events may be posted on a thread other than the test's.
     */
    public static class ChangeEvents {
        final List<String> names = Collections.synchronizedList(new ArrayList<String>());

        @Subscribe
        public void onChange(DaoManager.DomainEvent<?> event) {
            names.add(event.getClass().getSimpleName());
        }
    }

    @Test
    public void refreshBringsTheUsersDataIntoTheStoreThenOnlyWhatChanged() throws Exception {
        UserService users = UserService.getInstance(app);
        signIn();
        Image upload = submitPoster(1);
        Image unknown = submit(grayWall());
        // the store is emptied at logout; signing in again leaves only the user in it
        await((Answer<Boolean> a) -> users.logout(UserRequestParams.LogoutParams.create(), a));
        signIn();
        // The uploaded image is gone after logout, so only the refresh can bring it back.
        assertNull(DaoManager.getInstance().getImageDao().load(upload.getUid()));
        ChangeEvents changes = new ChangeEvents();
        // Registered only now, so logout and the second sign-in leave no events in the list.
        EventBus.getDefault().register(changes);

        Dtos.RefreshResult result = await(bookmarks::refresh).value;

        assertEquals(2, result.getNotifications().size());
        // The first refresh restores the user content for content 1 with two events, relinks the
        // upload, stores two notifications and brings the unrecognized photo back with stage
        // USER_UPLOAD.
        assertEquals(Long.valueOf(1), userContent().getContent().getUid());
        assertEquals(2, userContent().getContent().getEvents().size());
        assertEquals(Long.valueOf(1), DaoManager.getInstance().getImageDao().load(upload.getUid()).getContent().getUid());
        assertEquals(2, DaoManager.getInstance().getNotificationDao().loadAll().size());
        assertEquals("USER_UPLOAD", DaoManager.getInstance().getImageDao().load(unknown.getUid()).getStage());
        assertTrue(changes.names.containsAll(Arrays.asList("UserContentInsertedEvent", "ContentInsertedEvent",
                "EventInsertedEvent", "ImageInsertedEvent", "NotificationInsertedEvent")));

        // nothing changed since: an empty answer, and the store keeps what it has
        Dtos.RefreshResult empty = await(bookmarks::refresh).value;
        // With nothing changed, the answer holds null lists, not empty ones.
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

        // After the server deleted the user content, this refresh removes the local user content,
        // content 1 and the uploaded image outright, unlike the DELETED stage the delete alone
        // leaves.
        await(bookmarks::refresh);

        assertTrue(DaoManager.getInstance().getUserContentDao().loadAll().isEmpty());
        assertNull(DaoManager.getInstance().getContentDao().load(1L));
        assertNull(DaoManager.getInstance().getImageDao().load(upload.getUid()));
    }
}
