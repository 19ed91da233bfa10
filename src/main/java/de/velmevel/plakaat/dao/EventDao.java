/*
 * Maps Event objects to rows of the SQLite table EVENT and back, using greenDAO's AbstractDao.
 * Four Date fields are stored as INTEGER epoch milliseconds, and two Long reference ids are stored
 * as plain integers. The Properties ordinals, the createTable column order, the readEntity offsets
 * and the bindValues indices share one column sequence and must change together. findByLocationId
 * and findByContentId each build their filter query once, cache it in its own field, and then run
 * a per-thread copy with the argument bound.
 */
package de.velmevel.plakaat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.velmevel.plakaat.domain.Event;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "EVENT".
 */
public class EventDao extends AbstractDao<Event, Long> {

    /**
     * Must match the quoted table name in createTable, dropTable and the SQL statements.
     */
    public static final String TABLENAME = "EVENT";

    /**
     * Properties of entity Event.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position; it equals the readEntity offset and is one
         * less than the bindValues index.
         */
        public final static Property uid = new Property(0, Long.class, "uid", true, "UID");
        public final static Property created = new Property(1, Date.class, "created", false, "CREATED");
        public final static Property dateEnd = new Property(2, Date.class, "dateEnd", false, "DATE_END");
        public final static Property dateStart = new Property(3, Date.class, "dateStart", false, "DATE_START");
        public final static Property lastChanged = new Property(4, Date.class, "lastChanged", false, "LAST_CHANGED");
        public final static Property locationId = new Property(5, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property contentId = new Property(6, Long.class, "contentId", false, "CONTENT_ID");
    }

    /**
     * Stored for attachEntity, which passes it to every entity this DAO attaches.
     */
    private DaoSession daoSession;

    /**
     * Each finder has its own cache field; both are created lazily while holding this object's
     * lock.
     */
    private Query<Event> locationIdQuery;

    private Query<Event> contentIdQuery;

    public EventDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UID as INTEGER PRIMARY KEY is SQLite's rowid, so an insert with uid unbound gets a key
        // from SQLite, which updateKeyAfterInsert then copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT\" (" + //
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"CREATED\" INTEGER," + // 1: created
                "\"DATE_END\" INTEGER," + // 2: dateEnd
                "\"DATE_START\" INTEGER," + // 3: dateStart
                "\"LAST_CHANGED\" INTEGER," + // 4: lastChanged
                "\"LOCATION_ID\" INTEGER," + // 5: locationId
                "\"CONTENT_ID\" INTEGER);"); // 6: contentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // ifExists lets a drop on a database without the table succeed silently.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT\"";
        db.execSQL(sql);
    }
    
    /** Binds the non-null values of the event to the statement. */
    protected final void bindValues(DatabaseStatement stmt, Event entity) {
        // Clearing first keeps a null field from inheriting the value bound for the previously
        // written entity.
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(2, created.getTime());
        }
 
        // dateStart and dateEnd are stored independently; nothing here requires start to come
        // before end.
        Date dateEnd = entity.getDateEnd();
        if (dateEnd != null) {
            stmt.bindLong(3, dateEnd.getTime());
        }
 
        Date dateStart = entity.getDateStart();
        if (dateStart != null) {
            stmt.bindLong(4, dateStart.getTime());
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(5, lastChanged.getTime());
        }
 
        // locationId and contentId are bound as plain integers; this table declares no foreign-key
        // constraint on them.
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(6, locationId);
        }
 
        Long contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindLong(7, contentId);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for the platform statement type; the indices must
     * stay identical.
     */
    protected final void bindValues(SQLiteStatement stmt, Event entity) {
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(2, created.getTime());
        }
 
        Date dateEnd = entity.getDateEnd();
        if (dateEnd != null) {
            stmt.bindLong(3, dateEnd.getTime());
        }
 
        Date dateStart = entity.getDateStart();
        if (dateStart != null) {
            stmt.bindLong(4, dateStart.getTime());
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(5, lastChanged.getTime());
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(6, locationId);
        }
 
        Long contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindLong(7, contentId);
        }
    }

    /**
     * rowId becomes uid, so the saved object can be updated or deleted by key afterwards.
     */
    protected final Long updateKeyAfterInsert(Event entity, long rowId) {
        entity.setUid(rowId);
        return rowId;
    }
    
    /** Reads the primary key at the given column offset. */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Creates an event from the cursor row starting at the given column offset. */
    public Event readEntity(Cursor cursor, int offset) {
        // The isNull checks keep NULL columns as null, because getLong alone would return 0 and,
        // for a Date, give new Date(0).
        Event entity = new Event( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // created
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // dateEnd
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // dateStart
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // lastChanged
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // locationId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // contentId
        );        
        return entity;
    }
     
    /** Fills the given event from the cursor row starting at the given column offset. */
    public void readEntity(Cursor cursor, Event entity, int offset) {
        // Refills an existing instance in place; a NULL column overwrites the field with null.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreated(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setDateEnd(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setDateStart(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setLastChanged(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setLocationId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setContentId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** Returns the primary key of the event, or null if there is no event. */
    public Long getKey(Event entity) {
        // Null both for a missing event and for one not yet inserted.
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }
             
    /** Queries the events with the given location id. */
    public List<Event> findByLocationId(Long locationId) {
        // The lock covers only the one-time build, so racing first callers cannot both assign the
        // cache.
        synchronized (this) {
            if (locationIdQuery == null) {
                QueryBuilder<Event> queryBuilder = queryBuilder();
                // eq(null) only creates the placeholder; the actual id is supplied per call as
                // parameter 0.
                queryBuilder.where(Properties.locationId.eq(null));
                locationIdQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps parallel callers from overwriting each other's parameter on
        // the shared query.
        Query<Event> query = locationIdQuery.forCurrentThread();
        query.setParameter(0, locationId);
        // Equality with a null locationId matches no row, so that call returns an empty list.
        return query.list();
    }

    /** Queries the events with the given content id. */
    public List<Event> findByContentId(Long contentId) {
        synchronized (this) {
            if (contentIdQuery == null) {
                QueryBuilder<Event> queryBuilder = queryBuilder();
                // Same lazy pattern as findByLocationId, but cached in contentIdQuery so the two
                // filters never share a query.
                queryBuilder.where(Properties.contentId.eq(null));
                contentIdQuery = queryBuilder.build();
            }
        }
        Query<Event> query = contentIdQuery.forCurrentThread();
        query.setParameter(0, contentId);
        // As with location, a null contentId yields an empty list.
        return query.list();
    }

    protected final void attachEntity(Event entity) {
        super.attachEntity(entity);
        // Gives the event the same session that owns this DAO once base attachment has finished.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected final boolean hasKey(Event entity) {
        // An event with a null uid counts as having no row yet.
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
