/*
 * Maps User objects to rows of the USER table through greenDAO's AbstractDao, converting twelve
 * fields to and from SQLite columns. bindValues writes each field into a numbered statement slot,
 * turning Booleans into 1 or 0 and Dates into epoch milliseconds, and readEntity reverses those
 * conversions from a cursor at a given offset. Inserting sets uid from the row id, which hasKey
 * then uses to tell stored users from new ones. findByRoleId and findByClientId each build a
 * one-parameter query once, keep it in a field, and run a per-thread copy of it with the argument
 * filled in.
 */
package de.velmevel.plakaat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.velmevel.plakaat.domain.User;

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
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals run 0 to 11 and must match both the column order in createTable and the offsets
         * read in readEntity; statement slots are these ordinals plus one.
         */
        public final static Property uid = new Property(0, Long.class, "uid", true, "UID");
        public final static Property profileId = new Property(1, Long.class, "profileId", false, "PROFILE_ID");
        public final static Property active = new Property(2, Boolean.class, "active", false, "ACTIVE");
        public final static Property admin = new Property(3, Boolean.class, "admin", false, "ADMIN");
        public final static Property created = new Property(4, Date.class, "created", false, "CREATED");
        public final static Property language = new Property(5, String.class, "language", false, "LANGUAGE");
        public final static Property lastChanged = new Property(6, Date.class, "lastChanged", false, "LAST_CHANGED");
        public final static Property mail = new Property(7, String.class, "mail", false, "MAIL");
        public final static Property password = new Property(8, String.class, "password", false, "PASSWORD");
        public final static Property phone = new Property(9, String.class, "phone", false, "PHONE");
        public final static Property roleId = new Property(10, Long.class, "roleId", false, "ROLE_ID");
        public final static Property clientId = new Property(11, Long.class, "clientId", false, "CLIENT_ID");
    }

    /**
     * Held so that attachEntity can pass this session to each user it attaches.
     */
    private DaoSession daoSession;

    /**
     * Both queries are null until their finder first runs and then hold the built query for reuse.
     */
    private Query<User> roleIdQuery;
    private Query<User> clientIdQuery;

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets this run against a database that already has the table without an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ACTIVE and ADMIN are INTEGER columns holding 1 or 0, CREATED and LAST_CHANGED hold epoch
        // milliseconds, and UID as INTEGER PRIMARY KEY is SQLite's row id.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"PROFILE_ID\" INTEGER," + // 1: profileId
                "\"ACTIVE\" INTEGER," + // 2: active
                "\"ADMIN\" INTEGER," + // 3: admin
                "\"CREATED\" INTEGER," + // 4: created
                "\"LANGUAGE\" TEXT," + // 5: language
                "\"LAST_CHANGED\" INTEGER," + // 6: lastChanged
                "\"MAIL\" TEXT," + // 7: mail
                "\"PASSWORD\" TEXT," + // 8: password
                "\"PHONE\" TEXT," + // 9: phone
                "\"ROLE_ID\" INTEGER," + // 10: roleId
                "\"CLIENT_ID\" INTEGER);"); // 11: clientId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /**
     * Slot n carries the property with ordinal n-1, so clientId, ordinal 11, goes to slot 12; any
     * null field is left unbound and so stored as NULL.
     */
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Clearing first stops values from an earlier entity on this reused statement from filling
        // slots that this entity leaves null.
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Long profileId = entity.getProfileId();
        if (profileId != null) {
            stmt.bindLong(2, profileId);
        }
 
        // A Boolean becomes a long: true is bound as 1, false as 0, and null is not bound at all,
        // so the column keeps three states.
        Boolean active = entity.getActive();
        if (active != null) {
            stmt.bindLong(3, active ? 1L: 0L);
        }
 
        Boolean admin = entity.getAdmin();
        if (admin != null) {
            stmt.bindLong(4, admin ? 1L: 0L);
        }
 
        // getTime() gives milliseconds since the epoch, which is what readEntity turns back into a
        // Date.
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(5, created.getTime());
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(6, language);
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(7, lastChanged.getTime());
        }
 
        String mail = entity.getMail();
        if (mail != null) {
            stmt.bindString(8, mail);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(9, password);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(10, phone);
        }
 
        Long roleId = entity.getRoleId();
        if (roleId != null) {
            stmt.bindLong(11, roleId);
        }
 
        Long clientId = entity.getClientId();
        if (clientId != null) {
            stmt.bindLong(12, clientId);
        }
    }

    /**
     * Mirrors the SQLiteStatement form for greenDAO's Database statements; any change to slots or
     * conversions has to be made in both.
     */
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Long profileId = entity.getProfileId();
        if (profileId != null) {
            stmt.bindLong(2, profileId);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            stmt.bindLong(3, active ? 1L: 0L);
        }
 
        Boolean admin = entity.getAdmin();
        if (admin != null) {
            stmt.bindLong(4, admin ? 1L: 0L);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(5, created.getTime());
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(6, language);
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(7, lastChanged.getTime());
        }
 
        String mail = entity.getMail();
        if (mail != null) {
            stmt.bindString(8, mail);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(9, password);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(10, phone);
        }
 
        Long roleId = entity.getRoleId();
        if (roleId != null) {
            stmt.bindLong(11, roleId);
        }
 
        Long clientId = entity.getClientId();
        if (clientId != null) {
            stmt.bindLong(12, clientId);
        }
    }

    /**
     * Returns the uid column at offset, or null when that column is NULL.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a user from twelve columns starting at offset; a Boolean column reads as
     * getShort(...) != 0, so 1 gives true, 0 gives false and any other non-zero value, such as 2,
     * also gives true.
     */
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // profileId
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // active
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // admin
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // created
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // language
            cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)), // lastChanged
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mail
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // password
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // phone
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // roleId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // clientId
        );
        return entity;
    }
     
    /**
     * Overwrites every field of the given user, so a NULL column clears the matching field rather
     * than keeping its old value.
     */
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProfileId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setActive(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setAdmin(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setCreated(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setLanguage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastChanged(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        entity.setMail(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPassword(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPhone(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRoleId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setClientId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    /**
     * Puts the inserted row id into uid and returns it as the key.
     */
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        entity.setUid(rowId);
        return rowId;
    }
    
    /**
     * Gives null for a null user, otherwise its uid, which may itself be null before insert.
     */
    public Long getKey(User entity) {
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    /**
     * The entity gets the session only after the base attach has run.
     */
    protected final void attachEntity(User entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }
    
    /** Returns the users whose role id equals the given one. */
    public List<User> findByRoleId(Long roleId) {
        // Building the query inside the lock means two threads calling at once still create only
        // one stored query.
        synchronized (this) {
            if (roleIdQuery == null) {
                QueryBuilder<User> queryBuilder = queryBuilder();
                // The null here is only a placeholder parameter at index 0; setParameter fills it
                // on each call.
                queryBuilder.where(Properties.roleId.eq(null));
                roleIdQuery = queryBuilder.build();
            }
        }
        // A per-thread instance keeps one thread's parameter from leaking into another thread's
        // run of the same query.
        Query<User> query = roleIdQuery.forCurrentThread();
        query.setParameter(0, roleId);
        return query.list();
    }

    /** Returns the users whose client id equals the given one. */
    public List<User> findByClientId(Long clientId) {
        synchronized (this) {
            if (clientIdQuery == null) {
                QueryBuilder<User> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.clientId.eq(null));
                clientIdQuery = queryBuilder.build();
            }
        }
        Query<User> query = clientIdQuery.forCurrentThread();
        query.setParameter(0, clientId);
        return query.list();
    }

    /**
     * A user with a non-null uid is treated as already having a key.
     */
    @Override
    protected final boolean hasKey(User entity) {
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
