/*
 * Maps User_scannedImages rows, each pairing a scanned user uid with a scanned image uid, to the
 * USER_SCANNED_IMAGES table through greenDAO's AbstractDao. The table has no primary key, so the
 * key type is Void and every key hook returns null or false. bindValues and readEntity move the
 * two uid columns between entities and SQLite, and the two finders fetch all rows matching one
 * side of the pair, each through a query built once and reused per thread.
 */
package de.velmevel.plakaat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.velmevel.plakaat.domain.User_scannedImages;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "USER_SCANNED_IMAGES".
*/
public class User_scannedImagesDao extends AbstractDao<User_scannedImages, Void> {

    public static final String TABLENAME = "USER_SCANNED_IMAGES";

    /**
     * Properties of entity User_scannedImages.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Neither property is a primary key; ordinal 0 is column 0 and statement slot 1, ordinal 1
         * is column 1 and slot 2.
         */
        public final static Property scannedUsers_uid = new Property(0, Long.class, "scannedUsers_uid", false, "SCANNED_USERS_UID");
        public final static Property scannedImages_uid = new Property(1, Long.class, "scannedImages_uid", false, "SCANNED_IMAGES_UID");
    }

    /**
     * Kept for attachEntity, which gives every attached row this session.
     */
    private DaoSession daoSession;

    /**
     * Both stay null until their finder first runs, then hold the built query.
     */
    private Query<User_scannedImages> scannedUsersUidQuery;
    private Query<User_scannedImages> scannedImagesUidQuery;

    public User_scannedImagesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both columns are plain nullable INTEGERs with no key or uniqueness constraint, so
        // inserting the same pair twice stores two rows and a finder then returns both.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_SCANNED_IMAGES\" (" +
                "\"SCANNED_USERS_UID\" INTEGER," + // 0: scannedUsers_uid
                "\"SCANNED_IMAGES_UID\" INTEGER);"); // 1: scannedImages_uid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_SCANNED_IMAGES\"";
        db.execSQL(sql);
    }

    /**
     * Clears old bindings, then binds each uid only when non-null, leaving the other slot as NULL.
     */
    protected final void bindValues(SQLiteStatement stmt, User_scannedImages entity) {
        stmt.clearBindings();
 
        Long scannedUsers_uid = entity.getScannedUsers_uid();
        if (scannedUsers_uid != null) {
            stmt.bindLong(1, scannedUsers_uid);
        }
 
        Long scannedImages_uid = entity.getScannedImages_uid();
        if (scannedImages_uid != null) {
            stmt.bindLong(2, scannedImages_uid);
        }
    }

    protected final void bindValues(DatabaseStatement stmt, User_scannedImages entity) {
        stmt.clearBindings();
 
        Long scannedUsers_uid = entity.getScannedUsers_uid();
        if (scannedUsers_uid != null) {
            stmt.bindLong(1, scannedUsers_uid);
        }
 
        Long scannedImages_uid = entity.getScannedImages_uid();
        if (scannedImages_uid != null) {
            stmt.bindLong(2, scannedImages_uid);
        }
    }

    /**
     * Rows carry no key, so nothing is read from the cursor and the result is always null.
     */
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /**
     * Reads the two uid columns from offset and offset+1; a NULL column gives a null field.
     */
    public User_scannedImages readEntity(Cursor cursor, int offset) {
        User_scannedImages entity = new User_scannedImages(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // scannedUsers_uid
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // scannedImages_uid
        );
        return entity;
    }
     
    public void readEntity(Cursor cursor, User_scannedImages entity, int offset) {
        entity.setScannedUsers_uid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setScannedImages_uid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /**
     * The row id from the insert is dropped because the entity has no field to hold it.
     */
    protected final Void updateKeyAfterInsert(User_scannedImages entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /**
     * Every entity reports a null key, whatever its uid values.
     */
    public Void getKey(User_scannedImages entity) {
        return null;
    }

    /**
     * Runs the base attach, then hands the entity this DAO's session.
     */
    protected final void attachEntity(User_scannedImages entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }
    
    /** Returns the rows whose scanned user uid equals the given one. */
    public List<User_scannedImages> findByScannedUsersUid(Long scannedUsers_uid) {
        synchronized (this) {
            if (scannedUsersUidQuery == null) {
                QueryBuilder<User_scannedImages> queryBuilder = queryBuilder();
                // eq(null) reserves parameter index 0, which setParameter fills on each call.
                queryBuilder.where(Properties.scannedUsers_uid.eq(null));
                scannedUsersUidQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps the parameter set on this thread apart from other threads'
        // calls.
        Query<User_scannedImages> query = scannedUsersUidQuery.forCurrentThread();
        query.setParameter(0, scannedUsers_uid);
        return query.list();
    }

    /** Returns the rows whose scanned image uid equals the given one. */
    public List<User_scannedImages> findByScannedImagesUid(Long scannedImages_uid) {
        synchronized (this) {
            if (scannedImagesUidQuery == null) {
                QueryBuilder<User_scannedImages> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.scannedImages_uid.eq(null));
                scannedImagesUidQuery = queryBuilder.build();
            }
        }
        Query<User_scannedImages> query = scannedImagesUidQuery.forCurrentThread();
        query.setParameter(0, scannedImages_uid);
        return query.list();
    }

    /**
     * Always false, so the DAO never treats a row here as having a key.
     */
    @Override
    protected final boolean hasKey(User_scannedImages entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
