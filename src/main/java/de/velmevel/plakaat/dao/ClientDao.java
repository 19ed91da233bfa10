package de.velmevel.plakaat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.velmevel.plakaat.domain.Client;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
* DAO for table "CLIENT".
*/
public class ClientDao extends AbstractDao<Client, Long> {

    /**
     * The table name is also written literally in createTable and dropTable, so keep all three in
     * step.
     */
    public static final String TABLENAME = "CLIENT";

    /**
     * Properties of entity Client.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Column positions run from 0 to 4. They must stay in step with createTable, the bind
         * indices (position plus one) and the cursor offsets.
         */
        public final static Property uid = new Property(0, Long.class, "uid", true, "UID");
        public final static Property created = new Property(1, java.util.Date.class, "created", false, "CREATED");
        public final static Property lastChanged = new Property(2, java.util.Date.class, "lastChanged", false, "LAST_CHANGED");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
        public final static Property stage = new Property(4, String.class, "stage", false, "STAGE");
    };

    private DaoSession daoSession;

    public ClientDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UID as INTEGER PRIMARY KEY is the SQLite row id, so inserts without a UID still get a
        // key. CREATED and LAST_CHANGED hold epoch milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"CLIENT\" (" +
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"CREATED\" INTEGER," + // 1: created
                "\"LAST_CHANGED\" INTEGER," + // 2: lastChanged
                "\"NAME\" TEXT," + // 3: name
                "\"STAGE\" TEXT);"); // 4: stage
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CLIENT\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values to the SQLite statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Client entity) {
        // Indices are 1-based: stage is column 4 and binds at 5. Null fields stay unbound and are
        // written as NULL.
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        java.util.Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(2, created.getTime());
        }
 
        java.util.Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(3, lastChanged.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String stage = entity.getStage();
        if (stage != null) {
            stmt.bindString(5, stage);
        }
    }

    /** Binds the entity's values to the database statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Client entity) {
        // Keep the indices identical to the SQLiteStatement variant above.
        stmt.clearBindings();

        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid.longValue());
        }

        java.util.Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(2, created.getTime());
        }

        java.util.Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(3, lastChanged.getTime());
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String stage = entity.getStage();
        if (stage != null) {
            stmt.bindString(5, stage);
        }
    }

    /** Reads the key column at the given offset. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // With offset 5, the key is read from column 5 and stage from column 9.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Creates a new entity from the columns at the given offset. */
    @Override
    public Client readEntity(Cursor cursor, int offset) {
        // isNull is tested first, so NULL columns come back as null rather than 0 or an epoch
        // Date.
        Client entity = new Client(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // created
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // lastChanged
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // stage
        );
        return entity;
    }
     
    /** Fills the given entity from the columns at the given offset. */
    @Override
    public void readEntity(Cursor cursor, Client entity, int offset) {
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreated(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setLastChanged(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** Stores the row id of a freshly inserted entity as its key. */
    @Override
    protected final Long updateKeyAfterInsert(Client entity, long rowId) {
        // Because UID is the row id, the inserted row id becomes the entity's key and replaces any
        // uid already set.
        entity.setUid(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public Long getKey(Client entity) {
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    /** Attaches the entity and hands it the DAO session. */
    @Override
    protected final void attachEntity(Client entity) {
        super.attachEntity(entity);
        // All entities handled here share this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected final boolean hasKey(Client entity) {
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
