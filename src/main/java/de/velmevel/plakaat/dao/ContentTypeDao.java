/*
 * Maps ContentType objects to rows of the four-column CONTENT_TYPE table and back, as the greenDAO
 * AbstractDao it extends requires. One column order (uid, created, lastChanged, name) is shared by
 * the Properties ordinals, the column list in createTable, the 1-based bind positions in both
 * bindValues overloads and the cursor offsets in readKey and both readEntity methods. Adding or
 * moving a column means changing all of them together. Dates travel as epoch milliseconds in
 * INTEGER columns, and the uid key is taken from the SQLite row id after an insert.
 */
package de.velmevel.plakaat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.velmevel.plakaat.domain.ContentType;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CONTENT_TYPE".
 */
public class ContentTypeDao extends AbstractDao<ContentType, Long> {

    public static final String TABLENAME = "CONTENT_TYPE";

    /**
     * Properties of entity ContentType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, whether it is the primary key,
         * and the column name; only uid is the key. Ordinal n is read at cursor column offset + n
         * and bound at position n + 1, so name, with ordinal 3, is read at offset + 3 and bound at
         * position 4.
         */
        public final static Property uid = new Property(0, Long.class, "uid", true, "UID");
        public final static Property created = new Property(1, Date.class, "created", false, "CREATED");
        public final static Property lastChanged = new Property(2, Date.class, "lastChanged", false, "LAST_CHANGED");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
    }

    private DaoSession daoSession;

    public ContentTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS "CONTENT_TYPE" (...), so
        // running it against a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTENT_TYPE\" (" +
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"CREATED\" INTEGER," + // 1: created
                "\"LAST_CHANGED\" INTEGER," + // 2: lastChanged
                "\"NAME\" TEXT);"); // 3: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTENT_TYPE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContentType entity) {
        // A null field is skipped below, and an unbound parameter is NULL, so clearing first keeps
        // a reused statement from writing the previous entity's created or name value into this
        // row.
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            // Stored as milliseconds since the epoch; readEntity turns the same number back into a
            // Date.
            stmt.bindLong(2, created.getTime());
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(3, lastChanged.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContentType entity) {
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(2, created.getTime());
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(3, lastChanged.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check returns null for a NULL UID instead of letting getLong turn it into a
        // number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ContentType readEntity(Cursor cursor, int offset) {
        ContentType entity = new ContentType(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // created
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // lastChanged
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContentType entity, int offset) {
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreated(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setLastChanged(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(ContentType entity, long rowId) {
        // UID is declared INTEGER PRIMARY KEY, which SQLite uses as the row id, so rowId is the
        // key itself. An entity inserted with a null uid that lands in row 7 therefore leaves with
        // uid 7.
        entity.setUid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ContentType entity) {
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean hasKey(ContentType entity) {
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void attachEntity(ContentType entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

}
