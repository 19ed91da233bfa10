/*
 * Feeds JSON bodies through the app's message converters as a server answer would reach them, then
 * checks both the returned objects and the rows left in the greenDAO store. Every test goes
 * through read, which wraps the body in a minimal HttpInputMessage for a model factory. stored and
 * store then reach the same DaoManager singleton, to load content rows or to get at the raw
 * database so a test can close it or add triggers.
 */
package de.velmevel.plakaat.net;

import static org.junit.Assert.*;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.AppTest;
import de.velmevel.plakaat.dao.DaoMaster;
import de.velmevel.plakaat.domain.Client;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.domain.User_scannedImages;
import de.velmevel.plakaat.net.dto.Dtos;
import de.velmevel.plakaat.net.model.ModelFactoryContent;
import de.velmevel.plakaat.net.model.ModelFactoryClient;
import de.velmevel.plakaat.net.model.ModelFactoryImage;
import de.velmevel.plakaat.net.model.ModelFactoryUser;
import de.velmevel.plakaat.net.model.ModelFactoryUserContent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.converter.HttpMessageNotReadableException;

/** The JSON rules of the model factories, as a server's response reaches the app's converter. */
public class ModelFactoryRulesTest extends AppTest {

    /**
     * Lets a read clear every relation missing from the JSON; all tests share this one map, so it
     * must stay empty.
     */
    static final Map<String, List<String>> NO_FILTER = new HashMap<>();

    /**
     * Content answers only: the flag says whether the body is a JSON array, and the filter goes to
     * the ModelFactoryContent constructor.
     */
    static Object read(boolean isListResult, Map<String, List<String>> filter, Class<?> type, String json) throws IOException {
        return read(new ModelFactoryContent(isListResult, filter), type, json);
    }

    static Object read(AJson2DomainHttpMessageConverter converter, Class<?> type, String json) throws IOException {
        // Every single quote becomes a double quote, so {'uid':1} reaches the converter as
        // {"uid":1}; a test body therefore cannot hold a literal apostrophe.
        final byte[] body = json.replace('\'', '"').getBytes("UTF-8");
        // Headers are empty, so no content type is given; each getBody call returns a new stream
        // that starts at the first byte.
        return converter.read(type, new HttpInputMessage() {
            @Override
            public InputStream getBody() {
                return new ByteArrayInputStream(body);
            }

            @Override
            public HttpHeaders getHeaders() {
                return new HttpHeaders();
            }
        });
    }

    static Content stored(long uid) {
        return DaoManager.getInstance().getContentDao().load(uid);
    }

    static Database store() throws Exception {
        DaoManager.getInstance().getContentDao();
        // The private field is read by reflection, so renaming it makes this throw
        // NoSuchFieldException; closing or altering the returned database affects every later call
        // in the same test.
        Field master = DaoManager.class.getDeclaredField("daoMaster");
        master.setAccessible(true);
        return ((DaoMaster) master.get(DaoManager.getInstance())).getDatabase();
    }

    @Test
    public void uidOnlyObjectIsAReferenceToTheStoredRowOrANewBareOne() throws Exception {
        read(false, NO_FILTER, Content.class, "{'uid':1,'name':'Harbour Lights','contentType':{'uid':5}}");

        // A uid-only body returns the stored row, name included, and leaves that row unchanged.
        Content reference = (Content) read(false, NO_FILTER, Content.class, "{'uid':1}");
        assertEquals("Harbour Lights", reference.getName());
        assertEquals("Harbour Lights", stored(1).getName());
        // the referenced content type was unknown: a bare row stands for it
        assertEquals(Long.valueOf(5), stored(1).getContentType().getUid());
        assertNull(stored(1).getContentType().getName());
    }

    @Test
    public void fullObjectReplacesTheRowAndClearsWhatItLacks() throws Exception {
        read(false, NO_FILTER, Content.class, "{'uid':1,'name':'Harbour Lights','subTitle':'Open air','website':'https://h.example'}");
        // subTitle is missing and website is null; both end up null, so a missing field counts the
        // same as an explicit null.
        read(false, NO_FILTER, Content.class, "{'uid':1,'name':'Harbour Nights','website':null}");

        assertEquals("Harbour Nights", stored(1).getName());
        assertNull(stored(1).getSubTitle());
        assertNull(stored(1).getWebsite());
    }

    @Test
    public void absentRelationIsClearedUnlessTheFilterNamesIt() throws Exception {
        read(false, NO_FILTER, Content.class, "{'uid':1,'name':'Harbour Lights','contentType':{'uid':5,'name':'Event'},"
                + "'events':[{'uid':11,'dateStart':1900000000000,'content':{'uid':1},'location':{'uid':3,'name':'Harbour Hall'}}]}");
        assertEquals(1, stored(1).getEvents().size());

        // The filter maps "filterContent" to relation names; a body lacking those relations keeps
        // the named content type and event 11.
        Map<String, List<String>> filter = Collections.singletonMap("filterContent", Arrays.asList("contentType", "events"));
        read(false, filter, Content.class, "{'uid':1,'name':'Harbour Lights'}");
        assertEquals("Event", stored(1).getContentType().getName());
        assertNotNull(DaoManager.getInstance().getEventDao().load(11L));

        // Unfiltered, the same body unlinks the content type and deletes event 11 from its own
        // table.
        read(false, NO_FILTER, Content.class, "{'uid':1,'name':'Harbour Lights'}");
        assertNull(stored(1).getContentType());
        assertNull(DaoManager.getInstance().getEventDao().load(11L));
    }

    @Test
    public void imageFoundByItsUuidTakesTheServersUid() throws Exception {
        Image draft = new Image();
        draft.setImageUuid("7e1d");
        draft.setStage("DRAFT");
        DaoManager.getInstance().insertNew(draft);
        Long draftUid = draft.getUid();

        // The answer has the draft's uuid and the server's uid 1003: the row found by uuid moves
        // to 1003 with the new stage, and no second row is made.
        read(new ModelFactoryImage(false, NO_FILTER), Image.class, "{'uid':1003,'imageUuid':'7e1d','stage':'USER_UPLOAD'}");

        assertNull(DaoManager.getInstance().getImageDao().load(draftUid));
        assertEquals("USER_UPLOAD", DaoManager.getInstance().getImageDao().load(1003L).getStage());
        assertEquals(1, DaoManager.getInstance().getImageDao().loadAll().size());
    }

    @Test
    public void listResponseComesBackAsList() throws Exception {
        List<?> contents = (List<?>) read(true, NO_FILTER, List.class, "[{'uid':1,'name':'Harbour Lights'},{'uid':2,'name':'Glass and Light'}]");

        assertEquals(2, contents.size());
        assertEquals("Glass and Light", ((Content) contents.get(1)).getName());
        assertEquals("Glass and Light", stored(2).getName());
    }

    @Test
    public void newUserWithoutUidIsLinkedToItsScannedImagesByItsNewUid() throws Exception {
        // The JSON user has no uid; the test expects the one link row for image 7 to hold the uid
        // the store assigned, the same uid the returned user carries.
        User user = (User) read(new ModelFactoryUser(false, NO_FILTER), User.class, "{'active':true,'scannedImages':[{'uid':7}]}");

        List<User_scannedImages> links = DaoManager.getInstance().getUserScannedImagesDao().loadAll();
        assertEquals(1, links.size());
        assertNotNull(user.getUid());
        assertEquals(user.getUid(), links.get(0).getScannedUsers_uid());
    }

    @Test
    public void storeFailureDuringSyncReachesTheCallerAsItself() throws Exception {
        // the store is closed under the answer, as when logout deletes the database meanwhile
        store().close();

        try {
            // Only IllegalStateException is caught, so if the failure arrives wrapped, or no
            // failure comes, the test fails.
            read(new Dtos.DtoFactoryRefreshResult(NO_FILTER), Dtos.RefreshResult.class, "{'notifications':[]}");
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void changeTheStoreRefusesFailsTheReadInsteadOfComingBackUnsaved() throws Exception {
        // Parallel arrays matched by index; each row 4 is stored first with stage NEW so that the
        // later read is an update.
        AJson2DomainHttpMessageConverter[] factories = {new ModelFactoryUserContent(false, NO_FILTER), new ModelFactoryClient(false, NO_FILTER)};
        Class<?>[] types = {UserContent.class, Client.class};
        for (int i = 0; i < factories.length; i++) {
            read(factories[i], types[i], "{'uid':4,'stage':'NEW'}");
        }
        // from here on the store refuses every change to these rows, as when the disk is full
        for (String table : new String[]{"USER_CONTENT", "CLIENT"}) {
            // The triggers abort every UPDATE on these tables but let inserts through; the names
            // must match greenDAO's tables for UserContent and Client.
            store().execSQL("CREATE TRIGGER refuse_" + table
                    + " BEFORE UPDATE ON " + table + " BEGIN SELECT RAISE(ABORT, 'store full'); END");
        }

        for (int i = 0; i < factories.length; i++) {
            try {
                // fail names the type, so a factory that returns its object unsaved can be told
                // apart.
                read(factories[i], types[i], "{'uid':4,'stage':'DONE'}");
                fail(types[i].getSimpleName());
            } catch (HttpMessageNotReadableException expected) {
            }
        }
    }
}
