/*
 * Maps Device objects to rows of the SQLite table DEVICE and back, on top of greenDAO's
 * AbstractDao. The Properties ordinals, the column order in createTable, the cursor offsets in
 * readEntity and the 1-based bind indices in bindValues all follow one fixed column sequence, so
 * any change to a column must be made in all of them together. Writes pass through bindValues and,
 * after an insert, updateKeyAfterInsert. Reads pass through readKey and readEntity. findByUserId
 * builds its query once, caches it, and then runs a per-thread copy with the user id bound.
 */
package de.velmevel.plakaat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.velmevel.plakaat.domain.Device;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "DEVICE".
 */
public class DeviceDao extends AbstractDao<Device, Long> {

    /**
     * Must match the quoted table name used in createTable, dropTable and the SQL statements.
     */
    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position, which equals the cursor offset in readEntity
         * and is one less than the bind index in bindValues; only uid is flagged as primary key.
         */
        public final static Property uid = new Property(0, Long.class, "uid", true, "UID");
        public final static Property userId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property created = new Property(2, Date.class, "created", false, "CREATED");
        public final static Property deviceId = new Property(3, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property deviceToken = new Property(4, String.class, "deviceToken", false, "DEVICE_TOKEN");
        public final static Property deviceTypeStr = new Property(5, String.class, "deviceTypeStr", false, "DEVICE_TYPE_STR");
        public final static Property deviceVersion = new Property(6, String.class, "deviceVersion", false, "DEVICE_VERSION");
        public final static Property lastChanged = new Property(7, Date.class, "lastChanged", false, "LAST_CHANGED");
        public final static Property name = new Property(8, String.class, "name", false, "NAME");
        public final static Property token = new Property(9, String.class, "token", false, "TOKEN");
    }

    /**
     * Kept so attachEntity can hand the owning session to each entity this DAO loads or stores.
     */
    private DaoSession daoSession;

    /**
     * Null until the first findByUserId call, then reused; it is built while holding this object's
     * lock.
     */
    private Query<Device> userIdQuery;

    public DeviceDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both Date fields are stored as INTEGER milliseconds since the epoch. Because UID is
        // declared INTEGER PRIMARY KEY, it is SQLite's rowid, so inserting a row with no uid bound
        // makes SQLite choose the key.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" + //
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"CREATED\" INTEGER," + // 2: created
                "\"DEVICE_ID\" TEXT," + // 3: deviceId
                "\"DEVICE_TOKEN\" TEXT," + // 4: deviceToken
                "\"DEVICE_TYPE_STR\" TEXT," + // 5: deviceTypeStr
                "\"DEVICE_VERSION\" TEXT," + // 6: deviceVersion
                "\"LAST_CHANGED\" INTEGER," + // 7: lastChanged
                "\"NAME\" TEXT," + // 8: name
                "\"TOKEN\" TEXT);"); // 9: token
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE\"";
        db.execSQL(sql);
    }
    
    /** Binds the non-null values of the device to the statement. */
    protected final void bindValues(DatabaseStatement stmt, Device entity) {
        // Statements are reused across entities, so without clearing, a field that is null here
        // would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        // A null uid is left unbound, so it is written as NULL and SQLite assigns a new rowid on
        // insert.
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        // A Date is written as getTime(); for example, a Date of 1500 ms past the epoch is stored
        // as 1500 and read back by readEntity as new Date(1500).
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(3, created.getTime());
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(4, deviceId);
        }
 
        String deviceToken = entity.getDeviceToken();
        if (deviceToken != null) {
            stmt.bindString(5, deviceToken);
        }
 
        String deviceTypeStr = entity.getDeviceTypeStr();
        if (deviceTypeStr != null) {
            stmt.bindString(6, deviceTypeStr);
        }
 
        String deviceVersion = entity.getDeviceVersion();
        if (deviceVersion != null) {
            stmt.bindString(7, deviceVersion);
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(8, lastChanged.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(10, token);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for the platform SQLiteStatement type;
     * the two must keep identical indices and null handling.
     */
    protected final void bindValues(SQLiteStatement stmt, Device entity) {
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
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(4, deviceId);
        }
 
        String deviceToken = entity.getDeviceToken();
        if (deviceToken != null) {
            stmt.bindString(5, deviceToken);
        }
 
        String deviceTypeStr = entity.getDeviceTypeStr();
        if (deviceTypeStr != null) {
            stmt.bindString(6, deviceTypeStr);
        }
 
        String deviceVersion = entity.getDeviceVersion();
        if (deviceVersion != null) {
            stmt.bindString(7, deviceVersion);
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(8, lastChanged.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(10, token);
        }
    }

    /**
     * rowId is the key SQLite assigned on insert; storing it as uid makes the in-memory object
     * match its row, so later updates and deletes find it.
     */
    protected final Long updateKeyAfterInsert(Device entity, long rowId) {
        entity.setUid(rowId);
        return rowId;
    }
    
    /** Reads the primary key at the given column offset. */
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so uid is read from column
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Creates a device from the cursor row starting at the given column offset. */
    public Device readEntity(Cursor cursor, int offset) {
        // Columns are read in the same order createTable declares them; each one is checked with
        // isNull first, because getLong would turn NULL into 0.
        Device entity = new Device( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // created
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // deviceId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // deviceToken
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // deviceTypeStr
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // deviceVersion
            cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)), // lastChanged
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // name
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // token
        );        
        return entity;
    }
     
    /** Fills the given device from the cursor row starting at the given column offset. */
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Overwrites every field of an existing instance in place, including setting a field to
        // null when its column is NULL.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreated(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setDeviceId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeviceToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDeviceTypeStr(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDeviceVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastChanged(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
        entity.setName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setToken(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** Returns the primary key of the device, or null if there is no device. */
    public Long getKey(Device entity) {
        // Returns null both for a missing entity and for one whose uid has not been assigned yet.
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }
             
    /** Queries the devices with the given user id. */
    public List<Device> findByUserId(Long userId) {
        // Only the lazy build is locked, so concurrent first calls cannot both build and assign
        // the cached query.
        synchronized (this) {
            if (userIdQuery == null) {
                QueryBuilder<Device> queryBuilder = queryBuilder();
                // eq(null) only creates the USER_ID placeholder; the real value is set on each
                // call through setParameter(0, ...).
                queryBuilder.where(Properties.userId.eq(null));
                userIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter cannot
        // overwrite the value another thread is using on the shared cached query.
        Query<Device> query = userIdQuery.forCurrentThread();
        query.setParameter(0, userId);
        // The condition is an SQL equality, so a null userId matches no row and returns an empty
        // list.
        return query.list();
    }

    protected final void attachEntity(Device entity) {
        super.attachEntity(entity);
        // Runs after the base class has done its attach work, so the entity also receives the
        // session that owns this DAO.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected final boolean hasKey(Device entity) {
        // greenDAO relies on this check to tell entities that already have a row from those that
        // still need an insert.
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
