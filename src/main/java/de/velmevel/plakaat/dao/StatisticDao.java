/*
 * Maps Statistic records, each carrying seventeen fields of request data, to the STATISTIC table
 * through greenDAO's AbstractDao. createTable and dropTable manage the table, the two bindValues
 * overloads copy an entity's fields into statement parameters, and readKey and readEntity rebuild
 * keys and objects from a cursor. The Properties ordinals, the createTable column order, the bind
 * indexes (ordinal plus one) and the cursor positions (offset plus ordinal) form one contract that
 * every method relies on, so adding or moving a column means touching all of them. Dates are
 * stored as epoch milliseconds; after an insert the row id is written back into uid, and attached
 * entities receive the DaoSession kept here.
 */
package de.velmevel.plakaat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.velmevel.plakaat.domain.Statistic;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "STATISTIC".
 */
public class StatisticDao extends AbstractDao<Statistic, Long> {

    /**
     * Must stay equal to the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "STATISTIC";

    /**
     * Properties of entity Statistic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * uid is the only property with the primary-key flag set; ordinal 0 maps to bind parameter
         * 1 and cursor position offset + 0.
         */
        public final static Property uid = new Property(0, Long.class, "uid", true, "UID");
        public final static Property appv = new Property(1, String.class, "appv", false, "APPV");
        public final static Property cmd = new Property(2, String.class, "cmd", false, "CMD");
        /**
         * created and lastChanged are the Date properties; they sit in INTEGER columns as
         * getTime() milliseconds.
         */
        public final static Property created = new Property(3, Date.class, "created", false, "CREATED");
        public final static Property data = new Property(4, String.class, "data", false, "DATA");
        /**
         * duration, httpStatus, ts and userUid are Long values written unchanged into INTEGER
         * columns; an httpStatus of 404 is stored as 404.
         */
        public final static Property duration = new Property(5, Long.class, "duration", false, "DURATION");
        public final static Property httpStatus = new Property(6, Long.class, "httpStatus", false, "HTTP_STATUS");
        public final static Property ipAddress = new Property(7, String.class, "ipAddress", false, "IP_ADDRESS");
        public final static Property lastChanged = new Property(8, Date.class, "lastChanged", false, "LAST_CHANGED");
        public final static Property query = new Property(9, String.class, "query", false, "QUERY");
        public final static Property reqId = new Property(10, String.class, "reqId", false, "REQ_ID");
        public final static Property requestURI = new Property(11, String.class, "requestURI", false, "REQUEST_URI");
        public final static Property responseString = new Property(12, String.class, "responseString", false, "RESPONSE_STRING");
        public final static Property schema = new Property(13, String.class, "schema", false, "SCHEMA");
        public final static Property systemName = new Property(14, String.class, "systemName", false, "SYSTEM_NAME");
        public final static Property ts = new Property(15, Long.class, "ts", false, "TS");
        /**
         * The last ordinal is 16, so the table has seventeen columns and bindValues uses
         * parameters 1 through 17.
         */
        public final static Property userUid = new Property(16, Long.class, "userUid", false, "USER_UID");
    }

    /**
     * Held only so attachEntity can pass it to each entity.
     */
    private DaoSession daoSession;

    public StatisticDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Empty when ifNotExists is false, in which case creating an existing table fails in
        // SQLite.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must follow the Properties ordinals; the trailing comments give each
        // column's ordinal. UID as INTEGER PRIMARY KEY is the SQLite rowid alias, so inserting
        // with uid left NULL makes SQLite choose the id.
        db.execSQL("CREATE TABLE " + constraint + "\"STATISTIC\" (" +
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"APPV\" TEXT," + // 1: appv
                "\"CMD\" TEXT," + // 2: cmd
                "\"CREATED\" INTEGER," + // 3: created
                "\"DATA\" TEXT," + // 4: data
                "\"DURATION\" INTEGER," + // 5: duration
                "\"HTTP_STATUS\" INTEGER," + // 6: httpStatus
                "\"IP_ADDRESS\" TEXT," + // 7: ipAddress
                "\"LAST_CHANGED\" INTEGER," + // 8: lastChanged
                "\"QUERY\" TEXT," + // 9: query
                "\"REQ_ID\" TEXT," + // 10: reqId
                "\"REQUEST_URI\" TEXT," + // 11: requestURI
                "\"RESPONSE_STRING\" TEXT," + // 12: responseString
                "\"SCHEMA\" TEXT," + // 13: schema
                "\"SYSTEM_NAME\" TEXT," + // 14: systemName
                "\"TS\" INTEGER," + // 15: ts
                "\"USER_UID\" INTEGER);"); // 16: userUid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATISTIC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Statistic entity) {
        // The statement can be reused for many entities; clearing first ensures a field that is
        // null now is written as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        // Bound only when present; an unbound parameter counts as NULL, which on insert leaves the
        // id to SQLite.
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        String appv = entity.getAppv();
        if (appv != null) {
            stmt.bindString(2, appv);
        }
 
        String cmd = entity.getCmd();
        if (cmd != null) {
            stmt.bindString(3, cmd);
        }
 
        // Written as epoch milliseconds; a Date 1500 ms after the epoch binds as 1500 and
        // readEntity turns it back into an equal Date.
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(4, created.getTime());
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(5, data);
        }
 
        // Each Long and String field follows the same pattern: bound at its ordinal plus one when
        // non-null, left NULL otherwise. duration, ordinal 5, is parameter 6.
        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(6, duration);
        }
 
        Long httpStatus = entity.getHttpStatus();
        if (httpStatus != null) {
            stmt.bindLong(7, httpStatus);
        }
 
        String ipAddress = entity.getIpAddress();
        if (ipAddress != null) {
            stmt.bindString(8, ipAddress);
        }
 
        // lastChanged is ordinal 8, hence parameter 9, following the same millisecond encoding as
        // created.
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(9, lastChanged.getTime());
        }
 
        String query = entity.getQuery();
        if (query != null) {
            stmt.bindString(10, query);
        }
 
        String reqId = entity.getReqId();
        if (reqId != null) {
            stmt.bindString(11, reqId);
        }
 
        String requestURI = entity.getRequestURI();
        if (requestURI != null) {
            stmt.bindString(12, requestURI);
        }
 
        String responseString = entity.getResponseString();
        if (responseString != null) {
            stmt.bindString(13, responseString);
        }
 
        String schema = entity.getSchema();
        if (schema != null) {
            stmt.bindString(14, schema);
        }
 
        String systemName = entity.getSystemName();
        if (systemName != null) {
            stmt.bindString(15, systemName);
        }
 
        Long ts = entity.getTs();
        if (ts != null) {
            stmt.bindLong(16, ts);
        }
 
        // userUid, the last ordinal 16, is parameter 17.
        Long userUid = entity.getUserUid();
        if (userUid != null) {
            stmt.bindLong(17, userUid);
        }
    }

    /**
     * Same bindings, index for index, as the DatabaseStatement overload above, but for the raw
     * Android SQLiteStatement; any column change has to be mirrored in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Statistic entity) {
        // Cleared for the same reason as in the other overload: no value from an earlier entity
        // may remain in a parameter.
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        String appv = entity.getAppv();
        if (appv != null) {
            stmt.bindString(2, appv);
        }
 
        String cmd = entity.getCmd();
        if (cmd != null) {
            stmt.bindString(3, cmd);
        }
 
        // Date is converted to milliseconds here too, so both overloads store the same numbers.
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(4, created.getTime());
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(5, data);
        }
 
        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(6, duration);
        }
 
        Long httpStatus = entity.getHttpStatus();
        if (httpStatus != null) {
            stmt.bindLong(7, httpStatus);
        }
 
        String ipAddress = entity.getIpAddress();
        if (ipAddress != null) {
            stmt.bindString(8, ipAddress);
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(9, lastChanged.getTime());
        }
 
        String query = entity.getQuery();
        if (query != null) {
            stmt.bindString(10, query);
        }
 
        String reqId = entity.getReqId();
        if (reqId != null) {
            stmt.bindString(11, reqId);
        }
 
        String requestURI = entity.getRequestURI();
        if (requestURI != null) {
            stmt.bindString(12, requestURI);
        }
 
        String responseString = entity.getResponseString();
        if (responseString != null) {
            stmt.bindString(13, responseString);
        }
 
        String schema = entity.getSchema();
        if (schema != null) {
            stmt.bindString(14, schema);
        }
 
        String systemName = entity.getSystemName();
        if (systemName != null) {
            stmt.bindString(15, systemName);
        }
 
        Long ts = entity.getTs();
        if (ts != null) {
            stmt.bindLong(16, ts);
        }
 
        // Parameter 17 is the last one; the statement must have exactly this many placeholders for
        // the indexes to line up.
        Long userUid = entity.getUserUid();
        if (userUid != null) {
            stmt.bindLong(17, userUid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Statistic readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before reading so that SQL NULL becomes a Java null.
        // The constructor arguments follow the ordinals, so with offset 2, httpStatus (ordinal 6)
        // is read from column 8 and userUid from column 18.
        Statistic entity = new Statistic(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appv
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cmd
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // created
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // data
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // duration
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // httpStatus
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ipAddress
            cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)), // lastChanged
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // query
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // reqId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // requestURI
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // responseString
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // schema
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // systemName
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // ts
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16) // userUid
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Statistic entity, int offset) {
        // Refills an existing Statistic in the same column order as the constructor above; every
        // field is replaced, set to null where the column is NULL.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppv(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCmd(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Rebuilds created from its millisecond value, as in the constructor path.
        entity.setCreated(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setData(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDuration(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setHttpStatus(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setIpAddress(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastChanged(cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)));
        entity.setQuery(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setReqId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRequestURI(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setResponseString(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSchema(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSystemName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTs(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setUserUid(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
    }

    @Override
    protected final Long updateKeyAfterInsert(Statistic entity, long rowId) {
        // rowId is the id SQLite gave the inserted row; storing it in uid makes hasKey true and
        // lets getKey return it.
        entity.setUid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Statistic entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean hasKey(Statistic entity) {
        // Expects a non-null entity, unlike getKey; true once uid is set by the caller or by
        // updateKeyAfterInsert.
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that Statistic instances can be updated in place, which the
        // three-argument readEntity relies on.
        return true;
    }

    @Override
    protected final void attachEntity(Statistic entity) {
        // The base attach runs before the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

}
