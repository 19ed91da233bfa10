/*
 * Maps NotificationTemplateLang objects to rows of a seven-column SQLite table and back, on top of
 * greenDAO's AbstractDao, and adds a lookup of all rows that share one templateId. Writes go
 * through the bindValues overloads, which fill parameters 1 to 7 in the order of the Properties
 * ordinals and the CREATE TABLE columns; reads go through readKey and the readEntity methods,
 * which take the same columns from a cursor starting at a given offset. Dates are stored as epoch
 * milliseconds, and uid is the SQLite row id, written back after insert. findByTemplateId builds
 * its query once, keeps it in a field and hands each calling thread its own copy to run.
 */
package de.velmevel.plakaat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.velmevel.plakaat.domain.NotificationTemplateLang;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "NOTIFICATION_TEMPLATE_LANG".
 */
public class NotificationTemplateLangDao extends AbstractDao<NotificationTemplateLang, Long> {

    public static final String TABLENAME = "NOTIFICATION_TEMPLATE_LANG";

    /**
     * Properties of entity NotificationTemplateLang.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinal n is cursor column offset+n and bind parameter n+1, so a change to one
         * property must be made in createTable, both bindValues overloads and both readEntity
         * methods; only uid is flagged as the primary key.
         */
        public final static Property uid = new Property(0, Long.class, "uid", true, "UID");
        public final static Property templateId = new Property(1, Long.class, "templateId", false, "TEMPLATE_ID");
        public final static Property created = new Property(2, Date.class, "created", false, "CREATED");
        public final static Property lastChanged = new Property(3, Date.class, "lastChanged", false, "LAST_CHANGED");
        public final static Property text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property textFileTemplateName = new Property(5, String.class, "textFileTemplateName", false, "TEXT_FILE_TEMPLATE_NAME");
        public final static Property title = new Property(6, String.class, "title", false, "TITLE");
    }

    /**
     * Held only so attachEntity can hand it to each entity it attaches.
     */
    private DaoSession daoSession;

    /**
     * Null until the first findByTemplateId call builds it; after that the same query is reused,
     * and it is only assigned while holding this DAO's monitor.
     */
    private Query<NotificationTemplateLang> templateIdQuery;

    public NotificationTemplateLangDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it does
        // nothing when the table is already there instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UID as INTEGER PRIMARY KEY is the SQLite row id, so a NULL uid on insert gets the next
        // id; TEMPLATE_ID is a plain INTEGER with no foreign-key constraint, so the table itself
        // does not check that the referenced template exists.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION_TEMPLATE_LANG\" (" +
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"TEMPLATE_ID\" INTEGER," + // 1: templateId
                "\"CREATED\" INTEGER," + // 2: created
                "\"LAST_CHANGED\" INTEGER," + // 3: lastChanged
                "\"TEXT\" TEXT," + // 4: text
                "\"TEXT_FILE_TEMPLATE_NAME\" TEXT," + // 5: textFileTemplateName
                "\"TITLE\" TEXT);"); // 6: title
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION_TEMPLATE_LANG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NotificationTemplateLang entity) {
        // Clearing resets every parameter to NULL, so a null field skipped below is written as
        // NULL rather than keeping the value bound for the previous entity on a reused statement.
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Long templateId = entity.getTemplateId();
        if (templateId != null) {
            // A null templateId is not bound, so after the clear above TEMPLATE_ID is stored as
            // NULL.
            stmt.bindLong(2, templateId);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            // Dates go in as milliseconds since the epoch; a Date of 2000 ms is stored as 2000 and
            // readEntity rebuilds the same Date from it.
            stmt.bindLong(3, created.getTime());
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(4, lastChanged.getTime());
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
 
        String textFileTemplateName = entity.getTextFileTemplateName();
        if (textFileTemplateName != null) {
            stmt.bindString(6, textFileTemplateName);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but for a raw Android statement; the two must
     * stay in step column for column.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NotificationTemplateLang entity) {
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Long templateId = entity.getTemplateId();
        if (templateId != null) {
            stmt.bindLong(2, templateId);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(3, created.getTime());
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(4, lastChanged.getTime());
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
 
        String textFileTemplateName = entity.getTextFileTemplateName();
        if (textFileTemplateName != null) {
            stmt.bindString(6, textFileTemplateName);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the uid column; the isNull check makes a NULL key come back as null instead
        // of being read as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NotificationTemplateLang readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset to offset+6; with offset 3, for a joined row,
        // uid comes from column 3 and title from column 9.
        NotificationTemplateLang entity = new NotificationTemplateLang(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // templateId
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // created
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // lastChanged
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // textFileTemplateName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // title
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NotificationTemplateLang entity, int offset) {
        // Overwrites every field of the given entity, setting a field back to null wherever its
        // column is NULL.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTemplateId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreated(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setLastChanged(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTextFileTemplateName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(NotificationTemplateLang entity, long rowId) {
        // Copies the row id SQLite assigned on insert into uid, so the entity carries its key
        // afterwards.
        entity.setUid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NotificationTemplateLang entity) {
        // Accepts a null entity and returns null, whereas hasKey calls getUid directly and so
        // needs a non-null entity.
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean hasKey(NotificationTemplateLang entity) {
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void attachEntity(NotificationTemplateLang entity) {
        // Runs the base class attach first, then gives the entity the session this DAO was built
        // with.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** Returns the rows whose templateId equals the given one. */
    public List<NotificationTemplateLang> findByTemplateId(Long templateId) {
        // The lock makes sure that two threads calling at the same time build and store the query
        // only once.
        synchronized (this) {
            if (templateIdQuery == null) {
                QueryBuilder<NotificationTemplateLang> queryBuilder = queryBuilder();
                // The null here is only the starting value of parameter 0; every call replaces it
                // with its own templateId before running the query.
                queryBuilder.where(Properties.templateId.eq(null));
                templateIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy of the shared query, so setting the
        // parameter on the next line cannot change the value another thread is about to run with.
        Query<NotificationTemplateLang> query = templateIdQuery.forCurrentThread();
        query.setParameter(0, templateId);
        // Runs the query and returns all matching rows; when no row has this templateId the list
        // is empty.
        return query.list();
    }

}
