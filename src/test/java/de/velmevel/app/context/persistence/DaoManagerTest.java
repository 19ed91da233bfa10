/*
 * Runs DaoManager against a real database under Robolectric. Each test gets a fresh store by
 * clearing the static instance and initializing it the way the app's start does. An ImageListener
 * on the default EventBus records what DaoManager posts for Image rows, so the tests can check
 * inserts, updates with their changed-property maps, deletes, key changes and transactions, where
 * events wait for the commit and a rollback drops its rows. Other tests cover lazy relation
 * loading and its reset, the image a notification picks, deleting the database file, and the
 * logged dump.
 */
package de.velmevel.app.context.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.velmevel.app.BaseApplication;
import de.velmevel.app.context.persistence.impl.InitializingRepository;
import de.velmevel.plakaat.dao.ImageDao;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.Device;
import de.velmevel.plakaat.domain.Event;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.Location;
import de.velmevel.plakaat.domain.Notification;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.domain.UserContent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The local store through DaoManager, as the app's entities and model factories use it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DaoManagerTest {

    /** Listens the way the app does: on DaoManager's holder interface, not on the event classes. */
    public static class ImageListener {
        /**
         * Events are kept in arrival order, so tests can index them by the order of operations.
         */
        final List<Object> events = new ArrayList<>();

        /**
         * With the default EventBus, events are also delivered to subscribers of their interfaces,
         * so this one method receives the inserted, updated and deleted events.
         */
        @Subscribe
        public void onImage(DaoManager.ImageHolder event) {
            events.add(event);
        }
    }

    final ImageListener listener = new ImageListener();
    DaoManager store;

    @Before
    public void setUp() {
        DaoManager.instance = null; // each test opens its own database file
        store = DaoManager.getInstance();
        ((InitializingRepository) store).ensureInitialized(); // as the app's start does
        // Registered after the store is ready, so nothing posted during initialization is
        // recorded.
        EventBus.getDefault().register(listener);
    }

    @After
    public void tearDown() {
        // The default bus outlives each test, so a registration left behind would also receive the
        // next test's events.
        EventBus.getDefault().unregister(listener);
    }

    /**
     * Every helper image starts in stage NORMAL, which countByStage relies on.
     */
    static Image image(long uid, String uuid, Long contentId) {
        Image image = new Image(uid);
        image.setImageUuid(uuid);
        image.setStage("NORMAL");
        image.setContentId(contentId);
        return image;
    }

    long countByStage(String stage) {
        return store.getImageDao().queryBuilder().where(ImageDao.Properties.stage.eq(stage)).count();
    }

    @Test
    public void insertUpdateAndDeletePostTheirEventsOnTheDefaultBus() {
        Image image = image(7L, "uuid-7", null);
        store.insertNew(image);
        // assertSame shows that load returns the very object that was inserted.
        assertSame(image, store.getImageDao().load(7L));
        assertTrue(listener.events.get(0) instanceof DaoManager.ImageInsertedEvent);

        image.setStage("DELETED");
        image.update();
        assertEquals(1, countByStage("DELETED"));
        DaoManager.ImageUpdatedEvent updated = (DaoManager.ImageUpdatedEvent) listener.events.get(1);
        // The map holds the old value under the "Entity_property" key, here "NORMAL" from before
        // the stage became "DELETED".
        assertEquals("NORMAL", updated.getChangedProperties().get("Image_stage"));

        image.delete();
        assertTrue(listener.events.get(2) instanceof DaoManager.ImageDeletedEvent);
        // One event per operation: insert, update and delete.
        assertEquals(3, listener.events.size());
        assertNull(store.getImageDao().load(7L));
    }

    @Test
    public void relationsLoadLazilyAndAResetRelationLoadsAgain() {
        Location location = new Location(1L);
        location.setName("Stadthalle");
        store.insertNew(location);
        Content content = new Content(2L);
        store.insertNew(content);
        // The last two arguments are location 1 and content 2, as the getEvents chain below
        // confirms.
        store.insertNew(new Event(3L, null, null, null, null, 1L, 2L));
        User user = new User(4L);
        store.insertNew(user);
        Device device = new Device(5L);
        device.setUserId(4L);
        store.insertNew(device);
        Image image = image(6L, "uuid-6", 2L);
        store.insertNew(image);

        assertEquals("Stadthalle", content.getEvents().get(0).getLocation().getName());
        assertSame(device, user.getDevices().get(0));
        assertSame(content, image.getContent());

        store.insertNew(new Event(7L, null, null, null, null, 1L, 2L));
        assertEquals(1, content.getEvents().size()); // loaded once, kept
        // resetEvents drops the cached list, so the next getEvents queries again and finds events
        // 3 and 7.
        content.resetEvents();
        assertEquals(2, content.getEvents().size());
    }

    @Test
    public void notificationPrefersTheNormalImageOfItsUserContentsContent() {
        store.insertNew(new Content(2L));
        Image draft = image(8L, "uuid-8", 2L);
        draft.setStage("DRAFT");
        store.insertNew(draft);
        store.insertNew(image(9L, "uuid-9", 2L));
        store.insertNew(new UserContent(10L, null, null, null, null, null, 2L));
        Notification notification = new Notification(11L);
        notification.setContentClass("UserContent");
        notification.setContentUid(10L);

        // Images 8 (DRAFT) and 9 (NORMAL) share content 2, and the notification reaches that
        // content through UserContent 10, so it picks 9.
        assertEquals(Long.valueOf(9L), notification.getImageOrNull().getUid());
    }

    @Test
    public void updateWithNewPkMovesTheRowToTheNewKey() {
        Image image = image(10L, "uuid-10", null);
        store.insertNew(image);
        // Cleared so that the row's first insert does not count, and only what the key change
        // posts remains.
        listener.events.clear();

        image.setUid(11L); // as ModelFactoryImage does when the server sends another uid
        // Called with the old key 10, the uuid column and its value; afterwards only key 11 loads,
        // and the move posts an insert event.
        store.updateWithNewPk(10L, ImageDao.Properties.imageUuid.columnName, "uuid-10", image);

        assertNull(store.getImageDao().load(10L));
        assertSame(image, store.getImageDao().load(11L));
        assertTrue(listener.events.get(0) instanceof DaoManager.ImageInsertedEvent);
    }

    @Test
    public void transactionPostsItsEventsAfterTheCommitAndAFailedOneEndsCaching() {
        store.runInTransaction(Image.class, new Runnable() {
            @Override
            public void run() {
                store.insertNew(image(20L, "uuid-20", null));
                store.insertNew(image(21L, "uuid-21", null));
                assertTrue(listener.events.isEmpty());
            }
        });
        // Both inserts' events arrive together once the commit is done.
        assertEquals(2, listener.events.size());

        try {
            store.runInTransaction(Image.class, new Runnable() {
                @Override
                public void run() {
                    store.insertNew(image(22L, "uuid-22", null));
                    // The exception leaves runInTransaction after the rollback.
                    throw new IllegalStateException("model error");
                }
            });
            fail();
        } catch (IllegalStateException expected) {
            // rolled back
        }
        assertEquals(2, countByStage("NORMAL")); // 22 was rolled back
        listener.events.clear();
        store.insertNew(image(23L, "uuid-23", null));
        assertEquals(1, listener.events.size()); // posted at once again
    }

    @Test
    public void transactionPostsAnEventForEachRowThatGetsItsKeyOnInsert() {
        store.runInTransaction(Image.class, new Runnable() {
            @Override
            public void run() {
                // These images have no uid and get their key from the insert; each one still
                // yields its own event after the commit.
                store.insertNew(new Image());
                store.insertNew(new Image());
            }
        });
        assertEquals(2, listener.events.size());
    }

    @Test
    public void deleteDatabaseRemovesTheFileAndTheStoreStartsAfresh() throws PersistenceException {
        store.insertNew(image(30L, "uuid-30", null));
        store.deleteDatabase();
        // "plakaat" is the database file that the store opens.
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("plakaat").exists());

        // the next sign-in turns its JSON into rows in a transaction, as the model factories do
        store.runInTransaction(User.class, new Runnable() {
            @Override
            public void run() {
                store.insertNew(new User(31L));
            }
        });
        // After deleteDatabase the store works on a fresh database: the new user is there, and the
        // old image is gone.
        assertEquals(1, store.getUserDao().loadAll().size());
        assertEquals(0, store.getImageDao().loadAll().size());
    }

    @Test
    public void dumpDatabaseLogsEveryTableWithItsRows() {
        store.insertNew(image(40L, "uuid-40", null));
        // Set directly so the dump's info lines reach the log whatever the default.
        store.logger.infoOn = true;
        // Cleared so that only the dump's output is searched.
        ShadowLog.clear();
        store.dumpDatabase();

        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.msg).append('\n');
        }
        assertTrue(log.toString().contains("IMAGE_UUID: uuid-40"));
        // Every table is dumped, including the empty user table, which is marked by its start
        // line.
        assertTrue(log.toString().contains("####START dump dao UserDao"));
    }
}
