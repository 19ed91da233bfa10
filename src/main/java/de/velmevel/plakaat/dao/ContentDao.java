/*
 * Maps Content entities to rows of the CONTENT table through greenDAO: ten columns, UID as the
 * key, and dates kept as millisecond integers. Writes go through bindValues, and reads go through
 * readKey and the two readEntity methods. Each of them uses the column order fixed by Properties
 * and createTable, so all of them must change together. Three finders look rows up by organizerId,
 * contentTypeId or contentSubTypeId, each with a query built once and reused per thread. Entities
 * passed to attachEntity also get the DAO session.
 */
package de.velmevel.plakaat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.velmevel.plakaat.domain.Content;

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
 * DAO for table "CONTENT".
 */
public class ContentDao extends AbstractDao<Content, Long> {

    /**
     * Matches the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "CONTENT";

    /**
     * Properties of entity Content.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, property name, primary-key flag and column name.
         * The ordinal is the column's step from the cursor offset, and one less than its bind
         * index. Only uid is the primary key.
         */
        public final static Property uid = new Property(0, Long.class, "uid", true, "UID");
        public final static Property organizerId = new Property(1, Long.class, "organizerId", false, "ORGANIZER_ID");
        public final static Property contentSubTypeId = new Property(2, Long.class, "contentSubTypeId", false, "CONTENT_SUB_TYPE_ID");
        /**
         * created and lastChanged are Date in Java but stored as INTEGER milliseconds.
         */
        public final static Property created = new Property(3, Date.class, "created", false, "CREATED");
        public final static Property lastChanged = new Property(4, Date.class, "lastChanged", false, "LAST_CHANGED");
        public final static Property name = new Property(5, String.class, "name", false, "NAME");
        public final static Property stage = new Property(6, String.class, "stage", false, "STAGE");
        public final static Property subTitle = new Property(7, String.class, "subTitle", false, "SUB_TITLE");
        public final static Property website = new Property(8, String.class, "website", false, "WEBSITE");
        public final static Property contentTypeId = new Property(9, Long.class, "contentTypeId", false, "CONTENT_TYPE_ID");
    }

    /**
     * Kept so attachEntity can hand it to each entity.
     */
    private DaoSession daoSession;

    /**
     * One cached query per finder, null until the first call builds it under the DAO's lock.
     */
    private Query<Content> organizerIdQuery;
    private Query<Content> contentTypeIdQuery;
    private Query<Content> contentSubTypeIdQuery;

    public ContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, true yields CREATE TABLE IF NOT EXISTS "CONTENT" (...), so a call on an
        // existing table is harmless, while false makes SQLite fail when the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UID INTEGER PRIMARY KEY makes the column an alias of the SQLite rowid; the other nine
        // columns may hold NULL and have no constraints.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTENT\" (" +
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"ORGANIZER_ID\" INTEGER," + // 1: organizerId
                "\"CONTENT_SUB_TYPE_ID\" INTEGER," + // 2: contentSubTypeId
                "\"CREATED\" INTEGER," + // 3: created
                "\"LAST_CHANGED\" INTEGER," + // 4: lastChanged
                "\"NAME\" TEXT," + // 5: name
                "\"STAGE\" TEXT," + // 6: stage
                "\"SUB_TITLE\" TEXT," + // 7: subTitle
                "\"WEBSITE\" TEXT," + // 8: website
                "\"CONTENT_TYPE_ID\" INTEGER);"); // 9: contentTypeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is missing makes SQLite fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Content entity) {
        // Null fields below are skipped, so clearing first leaves their parameters NULL; without
        // it a reused statement would keep the previous entity's value there.
        stmt.clearBindings();
 
        // Bind index is ordinal plus one, e.g. uid binds at 1 and contentTypeId, ordinal 9, at 10.
        // A null uid stays unbound, so on insert SQLite assigns the rowid.
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Long organizerId = entity.getOrganizerId();
        if (organizerId != null) {
            stmt.bindLong(2, organizerId);
        }
 
        Long contentSubTypeId = entity.getContentSubTypeId();
        if (contentSubTypeId != null) {
            stmt.bindLong(3, contentSubTypeId);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            // Stored as getTime milliseconds, e.g. a Date of 1500 ms is written as 1500 and read
            // back as new Date(1500).
            stmt.bindLong(4, created.getTime());
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(5, lastChanged.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String stage = entity.getStage();
        if (stage != null) {
            stmt.bindString(7, stage);
        }
 
        String subTitle = entity.getSubTitle();
        if (subTitle != null) {
            stmt.bindString(8, subTitle);
        }
 
        String website = entity.getWebsite();
        if (website != null) {
            stmt.bindString(9, website);
        }
 
        Long contentTypeId = entity.getContentTypeId();
        if (contentTypeId != null) {
            stmt.bindLong(10, contentTypeId);
        }
    }

    /**
     * Same binding for Android's own SQLiteStatement; both overloads must bind the same fields at
     * the same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Content entity) {
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Long organizerId = entity.getOrganizerId();
        if (organizerId != null) {
            stmt.bindLong(2, organizerId);
        }
 
        Long contentSubTypeId = entity.getContentSubTypeId();
        if (contentSubTypeId != null) {
            stmt.bindLong(3, contentSubTypeId);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(4, created.getTime());
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(5, lastChanged.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String stage = entity.getStage();
        if (stage != null) {
            stmt.bindString(7, stage);
        }
 
        String subTitle = entity.getSubTitle();
        if (subTitle != null) {
            stmt.bindString(8, subTitle);
        }
 
        String website = entity.getWebsite();
        if (website != null) {
            stmt.bindString(9, website);
        }
 
        Long contentTypeId = entity.getContentTypeId();
        if (contentTypeId != null) {
            stmt.bindLong(10, contentTypeId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; a NULL UID gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Content readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow ordinals 0 to 9, and a NULL column becomes null, never a
        // zero time or number.
        Content entity = new Content(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // organizerId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // contentSubTypeId
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // created
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // lastChanged
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // stage
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // subTitle
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // website
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // contentTypeId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Content entity, int offset) {
        // Overwrites every field of an existing entity, setting to null each field whose column is
        // NULL.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrganizerId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setContentSubTypeId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCreated(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setLastChanged(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSubTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setWebsite(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContentTypeId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(Content entity, long rowId) {
        // Since UID aliases the rowid, the row id SQLite returns is the uid; it is written into
        // the entity and returned as its key.
        entity.setUid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Content entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean hasKey(Content entity) {
        // An entity without a uid counts as having no key.
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update existing entities in place, as the three-argument readEntity does.
        return true;
    }

    @Override
    protected final void attachEntity(Content entity) {
        // Base step first, then the entity receives the session greenDAO entities use to reach
        // related rows.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** Returns the rows whose organizerId equals the given one. */
    public List<Content> findByOrganizerId(Long organizerId) {
        // The lock guards only the lazy build, so two threads cannot both build the query; the
        // query itself runs outside the lock.
        synchronized (this) {
            if (organizerIdQuery == null) {
                QueryBuilder<Content> queryBuilder = queryBuilder();
                // eq(null) only sets up parameter 0, which setParameter replaces on each call.
                queryBuilder.where(Properties.organizerId.eq(null));
                organizerIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own query instance, so setting the
        // parameter on one thread leaves another thread's query unchanged.
        Query<Content> query = organizerIdQuery.forCurrentThread();
        query.setParameter(0, organizerId);
        // Runs the query and returns all matching rows, an empty list when none match.
        return query.list();
    }

    /** Returns the rows whose contentTypeId equals the given one. */
    public List<Content> findByContentTypeId(Long contentTypeId) {
        // Same lazy, locked build as findByOrganizerId, for the contentTypeId column.
        synchronized (this) {
            if (contentTypeIdQuery == null) {
                QueryBuilder<Content> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.contentTypeId.eq(null));
                contentTypeIdQuery = queryBuilder.build();
            }
        }
        Query<Content> query = contentTypeIdQuery.forCurrentThread();
        query.setParameter(0, contentTypeId);
        return query.list();
    }

    /** Returns the rows whose contentSubTypeId equals the given one. */
    public List<Content> findByContentSubTypeId(Long contentSubTypeId) {
        // Same pattern again, for the contentSubTypeId column.
        synchronized (this) {
            if (contentSubTypeIdQuery == null) {
                QueryBuilder<Content> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.contentSubTypeId.eq(null));
                contentSubTypeIdQuery = queryBuilder.build();
            }
        }
        Query<Content> query = contentSubTypeIdQuery.forCurrentThread();
        query.setParameter(0, contentSubTypeId);
        return query.list();
    }

}
