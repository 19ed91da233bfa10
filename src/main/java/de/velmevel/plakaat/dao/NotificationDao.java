/*
 * Maps Notification objects to rows of the nineteen-column NOTIFICATION table and back, as the
 * greenDAO AbstractDao it extends requires. Writes bind fields through two identical bindValues
 * overloads, and reads rebuild or refresh objects through readEntity. Both use one column order
 * fixed by the Properties ordinals and createTable. Besides the uid key, four Long fields and two
 * Dates go into INTEGER columns, with Dates as epoch milliseconds, and the other twelve fields are
 * TEXT. After an insert the uid is set from the SQLite row id, and loaded entities receive the
 * constructor's DaoSession.
 */
package de.velmevel.plakaat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.velmevel.plakaat.domain.Notification;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "NOTIFICATION".
 */
public class NotificationDao extends AbstractDao<Notification, Long> {

    public static final String TABLENAME = "NOTIFICATION";

    /**
     * Properties of entity Notification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is the cursor column at offset + n and bind position n + 1. For example, type
         * has ordinal 18, is read at offset + 18 and is bound at position 19, the last one.
         */
        public final static Property uid = new Property(0, Long.class, "uid", true, "UID");
        public final static Property alertMsg = new Property(1, String.class, "alertMsg", false, "ALERT_MSG");
        public final static Property badgeNumber = new Property(2, Long.class, "badgeNumber", false, "BADGE_NUMBER");
        public final static Property cmd = new Property(3, String.class, "cmd", false, "CMD");
        public final static Property contentClass = new Property(4, String.class, "contentClass", false, "CONTENT_CLASS");
        public final static Property contentUid = new Property(5, Long.class, "contentUid", false, "CONTENT_UID");
        /**
         * created has ordinal 6 and lastChanged ordinal 9, so they bind at positions 7 and 10 and
         * are read at offset + 6 and offset + 9.
         */
        public final static Property created = new Property(6, Date.class, "created", false, "CREATED");
        public final static Property customMsg = new Property(7, String.class, "customMsg", false, "CUSTOM_MSG");
        public final static Property forcePushType = new Property(8, String.class, "forcePushType", false, "FORCE_PUSH_TYPE");
        public final static Property lastChanged = new Property(9, Date.class, "lastChanged", false, "LAST_CHANGED");
        public final static Property name = new Property(10, String.class, "name", false, "NAME");
        public final static Property recipientUid = new Property(11, Long.class, "recipientUid", false, "RECIPIENT_UID");
        public final static Property reqId = new Property(12, String.class, "reqId", false, "REQ_ID");
        public final static Property senderUid = new Property(13, Long.class, "senderUid", false, "SENDER_UID");
        public final static Property sound = new Property(14, String.class, "sound", false, "SOUND");
        public final static Property state = new Property(15, String.class, "state", false, "STATE");
        public final static Property systemMessageId = new Property(16, String.class, "systemMessageId", false, "SYSTEM_MESSAGE_ID");
        public final static Property trackableToken = new Property(17, String.class, "trackableToken", false, "TRACKABLE_TOKEN");
        public final static Property type = new Property(18, String.class, "type", false, "TYPE");
    }

    private DaoSession daoSession;

    public NotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // badgeNumber, contentUid, recipientUid and senderUid are INTEGER alongside UID, CREATED
        // and LAST_CHANGED; every other column is TEXT, and all except UID accept NULL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION\" (" +
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"ALERT_MSG\" TEXT," + // 1: alertMsg
                "\"BADGE_NUMBER\" INTEGER," + // 2: badgeNumber
                "\"CMD\" TEXT," + // 3: cmd
                "\"CONTENT_CLASS\" TEXT," + // 4: contentClass
                "\"CONTENT_UID\" INTEGER," + // 5: contentUid
                "\"CREATED\" INTEGER," + // 6: created
                "\"CUSTOM_MSG\" TEXT," + // 7: customMsg
                "\"FORCE_PUSH_TYPE\" TEXT," + // 8: forcePushType
                "\"LAST_CHANGED\" INTEGER," + // 9: lastChanged
                "\"NAME\" TEXT," + // 10: name
                "\"RECIPIENT_UID\" INTEGER," + // 11: recipientUid
                "\"REQ_ID\" TEXT," + // 12: reqId
                "\"SENDER_UID\" INTEGER," + // 13: senderUid
                "\"SOUND\" TEXT," + // 14: sound
                "\"STATE\" TEXT," + // 15: state
                "\"SYSTEM_MESSAGE_ID\" TEXT," + // 16: systemMessageId
                "\"TRACKABLE_TOKEN\" TEXT," + // 17: trackableToken
                "\"TYPE\" TEXT);"); // 18: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping an absent NOTIFICATION table makes SQLite report an error;
        // with true, it is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Notification entity) {
        // Each null field below is left unbound, which SQLite reads as NULL. Clearing first stops
        // a reused statement from carrying, say, the previous notification's customMsg into one
        // whose customMsg is null.
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        String alertMsg = entity.getAlertMsg();
        if (alertMsg != null) {
            stmt.bindString(2, alertMsg);
        }
 
        Long badgeNumber = entity.getBadgeNumber();
        if (badgeNumber != null) {
            // A null badgeNumber stays NULL in the row rather than becoming 0, and readEntity
            // gives it back as null.
            stmt.bindLong(3, badgeNumber);
        }
 
        String cmd = entity.getCmd();
        if (cmd != null) {
            stmt.bindString(4, cmd);
        }
 
        String contentClass = entity.getContentClass();
        if (contentClass != null) {
            stmt.bindString(5, contentClass);
        }
 
        Long contentUid = entity.getContentUid();
        if (contentUid != null) {
            stmt.bindLong(6, contentUid);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            // Written as the Date's millisecond count, the same encoding readEntity decodes with
            // new Date(long).
            stmt.bindLong(7, created.getTime());
        }
 
        String customMsg = entity.getCustomMsg();
        if (customMsg != null) {
            stmt.bindString(8, customMsg);
        }
 
        String forcePushType = entity.getForcePushType();
        if (forcePushType != null) {
            stmt.bindString(9, forcePushType);
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            // lastChanged binds at position 10, one past its ordinal 9.
            stmt.bindLong(10, lastChanged.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(11, name);
        }
 
        Long recipientUid = entity.getRecipientUid();
        if (recipientUid != null) {
            // recipientUid, like senderUid at position 14 and contentUid at 6, is a plain INTEGER
            // value here; nothing in this DAO ties it to another table.
            stmt.bindLong(12, recipientUid);
        }
 
        String reqId = entity.getReqId();
        if (reqId != null) {
            stmt.bindString(13, reqId);
        }
 
        Long senderUid = entity.getSenderUid();
        if (senderUid != null) {
            stmt.bindLong(14, senderUid);
        }
 
        String sound = entity.getSound();
        if (sound != null) {
            stmt.bindString(15, sound);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(16, state);
        }
 
        String systemMessageId = entity.getSystemMessageId();
        if (systemMessageId != null) {
            stmt.bindString(17, systemMessageId);
        }
 
        String trackableToken = entity.getTrackableToken();
        if (trackableToken != null) {
            stmt.bindString(18, trackableToken);
        }
 
        String type = entity.getType();
        if (type != null) {
            // Position 19 is the last of the table's nineteen columns, so bind positions here run
            // from 1 to 19 with no gaps.
            stmt.bindString(19, type);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Notification entity) {
        // Same sequence as the DatabaseStatement overload. Any field added, removed or reordered
        // must change in both, or one write path would put values in the wrong columns.
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        String alertMsg = entity.getAlertMsg();
        if (alertMsg != null) {
            stmt.bindString(2, alertMsg);
        }
 
        Long badgeNumber = entity.getBadgeNumber();
        if (badgeNumber != null) {
            stmt.bindLong(3, badgeNumber);
        }
 
        String cmd = entity.getCmd();
        if (cmd != null) {
            stmt.bindString(4, cmd);
        }
 
        String contentClass = entity.getContentClass();
        if (contentClass != null) {
            stmt.bindString(5, contentClass);
        }
 
        Long contentUid = entity.getContentUid();
        if (contentUid != null) {
            stmt.bindLong(6, contentUid);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(7, created.getTime());
        }
 
        String customMsg = entity.getCustomMsg();
        if (customMsg != null) {
            stmt.bindString(8, customMsg);
        }
 
        String forcePushType = entity.getForcePushType();
        if (forcePushType != null) {
            stmt.bindString(9, forcePushType);
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(10, lastChanged.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(11, name);
        }
 
        Long recipientUid = entity.getRecipientUid();
        if (recipientUid != null) {
            stmt.bindLong(12, recipientUid);
        }
 
        String reqId = entity.getReqId();
        if (reqId != null) {
            stmt.bindString(13, reqId);
        }
 
        Long senderUid = entity.getSenderUid();
        if (senderUid != null) {
            stmt.bindLong(14, senderUid);
        }
 
        String sound = entity.getSound();
        if (sound != null) {
            stmt.bindString(15, sound);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(16, state);
        }
 
        String systemMessageId = entity.getSystemMessageId();
        if (systemMessageId != null) {
            stmt.bindString(17, systemMessageId);
        }
 
        String trackableToken = entity.getTrackableToken();
        if (trackableToken != null) {
            stmt.bindString(18, trackableToken);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(19, type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the UID column is read; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Notification readEntity(Cursor cursor, int offset) {
        // Builds a new Notification from nineteen consecutive columns starting at offset. With
        // offset 0, created is column 6 and type column 18; any NULL becomes a null field.
        Notification entity = new Notification(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // alertMsg
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // badgeNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cmd
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // contentClass
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // contentUid
            cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)), // created
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // customMsg
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // forcePushType
            cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)), // lastChanged
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // name
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // recipientUid
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // reqId
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // senderUid
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // sound
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // state
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // systemMessageId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // trackableToken
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Notification entity, int offset) {
        // Sets every field on an existing instance, nulls included, so an object refreshed from
        // the row keeps no value the row lacks.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlertMsg(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBadgeNumber(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCmd(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContentClass(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContentUid(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setCreated(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        entity.setCustomMsg(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setForcePushType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Converts milliseconds back to a Date, mirroring the getTime() used in bindValues.
        entity.setLastChanged(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
        entity.setName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRecipientUid(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setReqId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSenderUid(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setSound(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setState(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSystemMessageId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTrackableToken(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setType(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
    }

    @Override
    protected final Long updateKeyAfterInsert(Notification entity, long rowId) {
        // UID is INTEGER PRIMARY KEY, so SQLite's rowId is the key. A Notification inserted with a
        // null uid and stored as row 12 comes back with uid 12.
        entity.setUid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Notification entity) {
        // Returns null for a null entity instead of throwing; hasKey below does not make that
        // check.
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean hasKey(Notification entity) {
        // Throws on a null entity. A null uid means no key yet, which leads greenDAO's save to
        // insert rather than update.
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void attachEntity(Notification entity) {
        // After the base class has processed the entity, the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

}
