/*
 * Maps UserContent objects to rows of the USER_CONTENT table through greenDAO's AbstractDao, which
 * calls the hooks below when it writes or reads rows. Writes go through bindValues, which places
 * each field in a numbered statement slot. Reads go through readKey and the two readEntity forms,
 * which take the same fields back from cursor columns starting at an offset the caller gives.
 * After an insert the row id becomes the entity's uid, and attachEntity gives each loaded entity
 * the session. The three finders each build one parameterized query the first time they run, keep
 * it in a field, and reuse it.
 */
package de.velmevel.plakaat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.velmevel.plakaat.domain.UserContent;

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
 * DAO for table "USER_CONTENT".
*/
public class UserContentDao extends AbstractDao<UserContent, Long> {

    public static final String TABLENAME = "USER_CONTENT";

    /**
     * Properties of entity UserContent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name.
         * The ordinals equal the column order in createTable and the cursor offsets in readEntity,
         * so moving a column means changing all three places together.
         */
        public final static Property uid = new Property(0, Long.class, "uid", true, "UID");
        public final static Property userId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property created = new Property(2, Date.class, "created", false, "CREATED");
        public final static Property lastChanged = new Property(3, Date.class, "lastChanged", false, "LAST_CHANGED");
        public final static Property stage = new Property(4, String.class, "stage", false, "STAGE");
        public final static Property bookmarkEventId = new Property(5, Long.class, "bookmarkEventId", false, "BOOKMARK_EVENT_ID");
        public final static Property contentId = new Property(6, Long.class, "contentId", false, "CONTENT_ID");
    }

    /**
     * Kept so attachEntity can hand this same session to every entity the DAO attaches.
     */
    private DaoSession daoSession;

    /**
     * Each of these queries stays null until its finder first runs, then holds the built query for
     * all later calls.
     */
    private Query<UserContent> userIdQuery;
    private Query<UserContent> bookmarkEventIdQuery;
    private Query<UserContent> contentIdQuery;

    public UserContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement leaves an existing table as it is instead of failing
        // on it.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Dates sit in INTEGER columns as epoch milliseconds; UID is declared INTEGER PRIMARY KEY,
        // so in SQLite it is the row id itself.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_CONTENT\" (" +
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"CREATED\" INTEGER," + // 2: created
                "\"LAST_CHANGED\" INTEGER," + // 3: lastChanged
                "\"STAGE\" TEXT," + // 4: stage
                "\"BOOKMARK_EVENT_ID\" INTEGER," + // 5: bookmarkEventId
                "\"CONTENT_ID\" INTEGER);"); // 6: contentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a table that is absent raises no error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_CONTENT\"";
        db.execSQL(sql);
    }

    /**
     * Statement slots are 1-based, so slot n holds the property with ordinal n-1; a null field
     * leaves its slot unbound, which SQLite takes as NULL.
     */
    protected final void bindValues(SQLiteStatement stmt, UserContent entity) {
        // The same statement can be bound again for the next entity; without clearing, a null
        // field here would keep the previous entity's value.
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        // A Date is written as getTime(), so a date 1500 ms after the epoch is stored as 1500 and
        // read back by readEntity as new Date(1500).
        Date created = entity.getCreated();
        if (created != null) {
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
     * Same binding as the SQLiteStatement form but for greenDAO's Database statement type; the two
     * must change in step when a column changes.
     */
    protected final void bindValues(DatabaseStatement stmt, UserContent entity) {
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
     * The key is the first of the entity's columns at offset; a NULL there reads as a null key.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Reads seven consecutive columns starting at offset, so with offset 3 uid comes from column 3
     * and contentId from column 9; each NULL column gives a null field.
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
     * Refreshes an existing entity by overwriting all seven fields, including setting fields to
     * null where the column is NULL, so no earlier value survives.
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
     * Stores the row id SQLite assigned on insert as uid, so an entity inserted with a null uid
     * now carries its key; since UID is the row id, a uid given up front comes back unchanged.
     */
    protected final Long updateKeyAfterInsert(UserContent entity, long rowId) {
        entity.setUid(rowId);
        return rowId;
    }
    
    /**
     * A null entity yields a null key instead of an exception.
     */
    public Long getKey(UserContent entity) {
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    /**
     * The base attach runs first, then the entity receives this DAO's session.
     */
    protected final void attachEntity(UserContent entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }
    
    /** Returns the entries whose user id equals the given one. */
    public List<UserContent> findByUserId(Long userId) {
        // The check sits inside the lock, so concurrent first calls still build the shared query
        // only once.
        synchronized (this) {
            if (userIdQuery == null) {
                QueryBuilder<UserContent> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder at parameter index 0, which each call fills by
                // setParameter before running the query.
                queryBuilder.where(Properties.userId.eq(null));
                userIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own query instance, so the parameter set
        // next does not clash with another thread using the stored query.
        Query<UserContent> query = userIdQuery.forCurrentThread();
        query.setParameter(0, userId);
        return query.list();
    }

    /** Returns the entries whose bookmark event id equals the given one. */
    public List<UserContent> findByBookmarkEventId(Long bookmarkEventId) {
        synchronized (this) {
            if (bookmarkEventIdQuery == null) {
                QueryBuilder<UserContent> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.bookmarkEventId.eq(null));
                bookmarkEventIdQuery = queryBuilder.build();
            }
        }
        Query<UserContent> query = bookmarkEventIdQuery.forCurrentThread();
        query.setParameter(0, bookmarkEventId);
        return query.list();
    }

    /** Returns the entries whose content id equals the given one. */
    public List<UserContent> findByContentId(Long contentId) {
        synchronized (this) {
            if (contentIdQuery == null) {
                QueryBuilder<UserContent> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.contentId.eq(null));
                contentIdQuery = queryBuilder.build();
            }
        }
        Query<UserContent> query = contentIdQuery.forCurrentThread();
        query.setParameter(0, contentId);
        return query.list();
    }

    /**
     * An entity counts as keyed once uid is non-null, whether the caller set it or
     * updateKeyAfterInsert did.
     */
    @Override
    protected final boolean hasKey(UserContent entity) {
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
