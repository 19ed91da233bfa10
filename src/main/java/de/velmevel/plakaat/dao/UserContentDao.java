package de.velmevel.plakaat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.velmevel.plakaat.domain.UserContent;

import java.util.Date;
import java.util.List;

import org.greenrobot.a.a.c;
import org.greenrobot.a.d.h;
import org.greenrobot.a.d.i;

/** 
 * DAO for table "USER_CONTENT".
*/
public class UserContentDao extends org.greenrobot.a.a_2 {

    public static final String TABLENAME = "USER_CONTENT";

    /**
     * Properties of entity UserContent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 6 must match three other places: the column order in createTable, the
         * cursor offsets in readEntity, and (plus one) the bind indexes in bindValues. Only uid is
         * flagged as the key.
         */
        public final static org.greenrobot.a.h uid = new org.greenrobot.a.h(0, Long.class, "uid", true, "UID");
        public final static org.greenrobot.a.h userId = new org.greenrobot.a.h(1, Long.class, "userId", false, "USER_ID");
        public final static org.greenrobot.a.h created = new org.greenrobot.a.h(2, Date.class, "created", false, "CREATED");
        public final static org.greenrobot.a.h lastChanged = new org.greenrobot.a.h(3, Date.class, "lastChanged", false, "LAST_CHANGED");
        public final static org.greenrobot.a.h stage = new org.greenrobot.a.h(4, String.class, "stage", false, "STAGE");
        public final static org.greenrobot.a.h bookmarkEventId = new org.greenrobot.a.h(5, Long.class, "bookmarkEventId", false, "BOOKMARK_EVENT_ID");
        public final static org.greenrobot.a.h contentId = new org.greenrobot.a.h(6, Long.class, "contentId", false, "CONTENT_ID");
    }

    private DaoSession daoSession;

    private h<UserContent> userIdQuery;
    private h<UserContent> bookmarkEventIdQuery;
    private h<UserContent> contentIdQuery;

    public UserContentDao(org.greenrobot.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.a.a.a_2 db, boolean ifNotExists) {
        // Without IF NOT EXISTS, the CREATE statement fails when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UID is declared INTEGER PRIMARY KEY, so SQLite treats it as the rowid. An insert with a
        // null uid gets a fresh id, which updateKeyAfterInsert then copies back.
        db.a("CREATE TABLE " + constraint + "\"USER_CONTENT\" (" +
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"CREATED\" INTEGER," + // 2: created
                "\"LAST_CHANGED\" INTEGER," + // 3: lastChanged
                "\"STAGE\" TEXT," + // 4: stage
                "\"BOOKMARK_EVENT_ID\" INTEGER," + // 5: bookmarkEventId
                "\"CONTENT_ID\" INTEGER);"); // 6: contentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.a.a.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_CONTENT\"";
        db.a(sql);
    }

    /**
     * Bind indexes are one-based, so column ordinal n goes to index n+1: uid binds at 1 and
     * contentId at 7.
     */
    protected final void bindValues(SQLiteStatement stmt, UserContent entity) {
        // A statement can be reused between entities. Clearing first makes every skipped null
        // field bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            // Dates are stored as epoch milliseconds. A created value 1000 ms after the epoch is
            // written as 1000 and read back as the same instant.
            stmt.bindLong(3, created.getTime());
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(4, lastChanged.getTime());
        }
 
        String stage = entity.getStage();
        if (stage != null) {
            stmt.bindString(5, stage);
        }
 
        Long bookmarkEventId = entity.getBookmarkEventId();
        if (bookmarkEventId != null) {
            stmt.bindLong(6, bookmarkEventId);
        }
 
        Long contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindLong(7, contentId);
        }
    }

    /**
     * This does the same binding as the SQLiteStatement overload, for the other statement type.
     * Its indexes and null handling must stay in step with that overload.
     */
    protected final void bindValues(org.greenrobot.a.a.c stmt, UserContent entity) {
        stmt.c();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.a(1, uid);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.a(2, userId);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            stmt.a(3, created.getTime());
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.a(4, lastChanged.getTime());
        }
 
        String stage = entity.getStage();
        if (stage != null) {
            stmt.a(5, stage);
        }
 
        Long bookmarkEventId = entity.getBookmarkEventId();
        if (bookmarkEventId != null) {
            stmt.a(6, bookmarkEventId);
        }
 
        Long contentId = entity.getContentId();
        if (contentId != null) {
            stmt.a(7, contentId);
        }
    }

    /**
     * offset is the cursor column where this entity's columns start. With offset 3, uid is read
     * from column 3 and contentId from column 9.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * A SQL NULL in any column becomes a null field, never 0 or the epoch.
     */
    public UserContent readEntity(Cursor cursor, int offset) {
        UserContent entity = new UserContent(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // created
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // lastChanged
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // stage
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // bookmarkEventId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // contentId
        );
        return entity;
    }
     
    /**
     * This overwrites every field of an existing entity with the row at offset, including setting
     * fields to null where the row holds NULL.
     */
    public void readEntity(Cursor cursor, UserContent entity, int offset) {
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreated(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setLastChanged(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setStage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBookmarkEventId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setContentId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /**
     * Because UID is the rowid alias, the new row's rowid is the uid.
     */
    protected final Long updateKeyAfterInsert(UserContent entity, long rowId) {
        entity.setUid(rowId);
        return rowId;
    }
    
    /**
     * This returns null for a null entity, and also for an entity whose uid is still null because
     * it has not been inserted.
     */
    public Long getKey(UserContent entity) {
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    /**
     * The base class handles the entity first; only then is the session stored on it.
     */
    protected final void attachEntity(UserContent entity) {
        super.b(entity);
        entity.__setDaoSession(daoSession);
    }
    
    /** Returns the entries whose user id equals the given one. */
    public List<UserContent> findByUserId(Long userId) {
        // Only the lazy build of the cached query is under the lock, so concurrent callers build
        // it once. The query itself runs outside the lock.
        synchronized (this) {
            if (userIdQuery == null) {
                i<UserContent> queryBuilder = g();
                queryBuilder.a(Properties.userId.a((Object)null));
                userIdQuery = queryBuilder.a();
            }
        }
        // The argument is applied at index 0, which is the only condition added when the query was
        // built.
        h<UserContent> query = userIdQuery.b();
        query.c(0, userId);
        return query.c();
    }

    /** Returns the entries whose bookmark event id equals the given one. */
    public List<UserContent> findByBookmarkEventId(Long bookmarkEventId) {
        synchronized (this) {
            if (bookmarkEventIdQuery == null) {
                i<UserContent> queryBuilder = g();
                queryBuilder.a(Properties.bookmarkEventId.a((Object)null));
                bookmarkEventIdQuery = queryBuilder.a();
            }
        }
        h<UserContent> query = bookmarkEventIdQuery.b();
        query.c(0, bookmarkEventId);
        return query.c();
    }

    /** Returns the entries whose content id equals the given one. */
    public List<UserContent> findByContentId(Long contentId) {
        synchronized (this) {
            if (contentIdQuery == null) {
                i<UserContent> queryBuilder = g();
                queryBuilder.a(Properties.contentId.a((Object)null));
                contentIdQuery = queryBuilder.a();
            }
        }
        h<UserContent> query = contentIdQuery.b();
        query.c(0, contentId);
        return query.c();
    }

    // Untyped callbacks of the base DAO, forwarded to the typed methods above.

    @Override
    public Object a(Object o) {
        return getKey((UserContent) o);
    }

    @Override
    protected Object a(Object o, long rowId) {
        return updateKeyAfterInsert((UserContent) o, rowId);
    }

    @Override
    public void a(Cursor cursor, Object o, int offset) {
        readEntity(cursor, (UserContent) o, offset);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object o) {
        bindValues(stmt, (UserContent) o);
    }

    @Override
    protected void a(c stmt, Object o) {
        bindValues(stmt, (UserContent) o);
    }

    @Override
    protected void b(Object o) {
        attachEntity((UserContent) o);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }
 
}
