/*
 * Maps Profile objects to rows of the PROFILE table through greenDAO's AbstractDao. The static
 * createTable and dropTable manage the table, the two bindValues methods copy an entity's seven
 * fields into statement parameters, and readKey and readEntity turn cursor columns back into
 * values and objects. Column order is the shared contract: the Properties ordinals, the
 * createTable column list, the bind parameter indexes (ordinal plus one) and the cursor positions
 * (offset plus ordinal) must all agree. After an insert the new row id is written into uid, and
 * attachEntity gives each attached Profile the DaoSession passed to the constructor.
 */
package de.velmevel.plakaat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.velmevel.plakaat.domain.Profile;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "PROFILE".
 */
public class ProfileDao extends AbstractDao<Profile, Long> {

    /**
     * Must stay equal to the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "PROFILE";

    /**
     * Properties of entity Profile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * uid is the only property flagged as primary key (fourth argument true); ordinal 0
         * matches the first column in createTable, bind parameter 1 and cursor position offset +
         * 0.
         */
        public final static Property uid = new Property(0, Long.class, "uid", true, "UID");
        public final static Property userId = new Property(1, Long.class, "userId", false, "USER_ID");
        /**
         * Date properties live in INTEGER columns as getTime() milliseconds, so a Date 1500 ms
         * after the epoch is stored as 1500.
         */
        public final static Property created = new Property(2, Date.class, "created", false, "CREATED");
        public final static Property descText = new Property(3, String.class, "descText", false, "DESC_TEXT");
        public final static Property firstName = new Property(4, String.class, "firstName", false, "FIRST_NAME");
        public final static Property lastChanged = new Property(5, Date.class, "lastChanged", false, "LAST_CHANGED");
        public final static Property lastName = new Property(6, String.class, "lastName", false, "LAST_NAME");
    }

    /**
     * Kept only so attachEntity can hand it to each entity.
     */
    private DaoSession daoSession;

    public ProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the statement has no guard, so creating a table that already
        // exists makes SQLite report an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UID is declared INTEGER PRIMARY KEY, which in SQLite makes it the rowid alias: inserting
        // with uid left NULL lets SQLite choose the id that updateKeyAfterInsert then copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"PROFILE\" (" +
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"CREATED\" INTEGER," + // 2: created
                "\"DESC_TEXT\" TEXT," + // 3: descText
                "\"FIRST_NAME\" TEXT," + // 4: firstName
                "\"LAST_CHANGED\" INTEGER," + // 5: lastChanged
                "\"LAST_NAME\" TEXT);"); // 6: lastName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROFILE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Profile entity) {
        // The statement can be reused for several entities, so old values are cleared first;
        // otherwise a field that is null now would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // Bound only when set; an unbound parameter is NULL, which on insert lets SQLite assign
        // the row id.
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        // Written as epoch milliseconds; readEntity rebuilds an equal Date from the same number.
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(3, created.getTime());
        }
 
        String descText = entity.getDescText();
        if (descText != null) {
            stmt.bindString(4, descText);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(5, firstName);
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(6, lastChanged.getTime());
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(7, lastName);
        }
    }

    /**
     * Same bindings, index for index, as the DatabaseStatement overload above, for a raw Android
     * SQLiteStatement; any column change has to be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Profile entity) {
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
 
        String descText = entity.getDescText();
        if (descText != null) {
            stmt.bindString(4, descText);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(5, firstName);
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(6, lastChanged.getTime());
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(7, lastName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; with offset 3, uid comes from cursor column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Profile readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first so that SQL NULL becomes a Java null rather
        // than whatever getLong or getString return for NULL. With offset 10, lastName is read
        // from column 16.
        Profile entity = new Profile(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // created
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // descText
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // firstName
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // lastChanged
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // lastName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Profile entity, int offset) {
        // Refills an existing instance in the same column order as the constructor call above;
        // each field is overwritten, with null where the column is NULL.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreated(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setDescText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFirstName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastChanged(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setLastName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(Profile entity, long rowId) {
        // rowId is the id SQLite gave the new row; storing it in uid makes getKey and hasKey
        // report it from then on.
        entity.setUid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Profile entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean hasKey(Profile entity) {
        // Unlike getKey, expects a non-null entity; true once uid is set, either by the caller or
        // by updateKeyAfterInsert.
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that Profile instances may be changed in place, which is what the
        // three-argument readEntity does.
        return true;
    }

    @Override
    protected final void attachEntity(Profile entity) {
        // The base attach runs first, then the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

}
