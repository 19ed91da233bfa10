/*
 * Maps BillingPlatform entities to a seven-column SQLite table through greenDAO's AbstractDao,
 * keyed by a Long uid. Writes go through one of the two bindValues overloads, which fill statement
 * parameters 1 to 7 in column order. Reads go through readEntity, which takes the same columns
 * from offset+0 to offset+6. The Properties ordinals, the CREATE TABLE column order, the bind
 * indices and the cursor offsets must all agree, so adding or moving a column means changing each
 * of them. After an insert the base class stores the new row id back into the entity, and attached
 * entities receive this DAO's session.
 */
package de.velmevel.plakaat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.velmevel.plakaat.domain.BillingPlatform;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "BILLING_PLATFORM".
*/
public class BillingPlatformDao extends AbstractDao<BillingPlatform, Long> {

    /**
     * Must match the quoted name in createTable and dropTable, which spell it out rather than use
     * this constant.
     */
    public static final String TABLENAME = "BILLING_PLATFORM";

    /**
     * Properties of entity BillingPlatform.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name; the ordinal equals the cursor offset within the entity's columns, so uid sits at
         * offset+0 and website at offset+6.
         */
        public final static Property uid = new Property(0, Long.class, "uid", true, "UID");
        public final static Property affiliateLink = new Property(1, String.class, "affiliateLink", false, "AFFILIATE_LINK");
        /**
         * Dates are kept in INTEGER columns as epoch milliseconds, not as text.
         */
        public final static Property created = new Property(2, java.util.Date.class, "created", false, "CREATED");
        public final static Property lastChanged = new Property(3, java.util.Date.class, "lastChanged", false, "LAST_CHANGED");
        public final static Property name = new Property(4, String.class, "name", false, "NAME");
        public final static Property stage = new Property(5, String.class, "stage", false, "STAGE");
        public final static Property website = new Property(6, String.class, "website", false, "WEBSITE");
    };

    private DaoSession daoSession;

    public BillingPlatformDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing; with false,
        // SQLite raises an error. UID is INTEGER PRIMARY KEY, so it aliases SQLite's row id and a
        // row inserted with a null uid gets one assigned.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BILLING_PLATFORM\" (" +
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"AFFILIATE_LINK\" TEXT," + // 1: affiliateLink
                "\"CREATED\" INTEGER," + // 2: created
                "\"LAST_CHANGED\" INTEGER," + // 3: lastChanged
                "\"NAME\" TEXT," + // 4: name
                "\"STAGE\" TEXT," + // 5: stage
                "\"WEBSITE\" TEXT);"); // 6: website
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BILLING_PLATFORM\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values to the SQLite statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BillingPlatform entity) {
        // Clearing first matters because the base class can reuse a prepared statement for many
        // entities: a parameter skipped for a null field would otherwise keep the previous
        // entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        String affiliateLink = entity.getAffiliateLink();
        if (affiliateLink != null) {
            stmt.bindString(2, affiliateLink);
        }
 
        java.util.Date created = entity.getCreated();
        if (created != null) {
            // getTime gives epoch milliseconds; a date 1,500 ms after the epoch is stored as 1500
            // and read back by readEntity as new Date(1500).
            stmt.bindLong(3, created.getTime());
        }
 
        java.util.Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(4, lastChanged.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String stage = entity.getStage();
        if (stage != null) {
            stmt.bindString(6, stage);
        }
 
        String website = entity.getWebsite();
        if (website != null) {
            stmt.bindString(7, website);
        }
    }

    /** Binds the entity's values to the database statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BillingPlatform entity) {
        // Same bindings as the SQLiteStatement overload, written against greenDAO's database
        // abstraction; a column change must be made in both.
        stmt.clearBindings();

        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid.longValue());
        }

        String affiliateLink = entity.getAffiliateLink();
        if (affiliateLink != null) {
            stmt.bindString(2, affiliateLink);
        }

        java.util.Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(3, created.getTime());
        }

        java.util.Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(4, lastChanged.getTime());
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String stage = entity.getStage();
        if (stage != null) {
            stmt.bindString(6, stage);
        }

        String website = entity.getWebsite();
        if (website != null) {
            stmt.bindString(7, website);
        }
    }

    /** Reads the key column at the given offset. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so with offset 3 the key
        // comes from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Creates a new entity from the columns at the given offset. */
    @Override
    public BillingPlatform readEntity(Cursor cursor, int offset) {
        // Each cell is checked with isNull first, so SQL NULL becomes a null field rather than a
        // number or a Date built from one.
        BillingPlatform entity = new BillingPlatform(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // affiliateLink
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // created
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // lastChanged
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // stage
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // website
        );
        return entity;
    }
     
    /** Fills the given entity from the columns at the given offset. */
    @Override
    public void readEntity(Cursor cursor, BillingPlatform entity, int offset) {
        // Overwrites all seven fields of the existing instance, including uid, so nothing from its
        // earlier state survives.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAffiliateLink(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreated(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setLastChanged(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWebsite(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** Stores the row id of a freshly inserted entity as its key. */
    @Override
    protected final Long updateKeyAfterInsert(BillingPlatform entity, long rowId) {
        // Because UID aliases the row id, the rowId SQLite returns from the insert is exactly the
        // new key.
        entity.setUid(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public Long getKey(BillingPlatform entity) {
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    /** Attaches the entity and hands it the DAO session. */
    @Override
    protected final void attachEntity(BillingPlatform entity) {
        super.attachEntity(entity);
        // Gives the attached entity the session this DAO was created with.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected final boolean hasKey(BillingPlatform entity) {
        // An entity with a null uid counts as having no key, the state of one not yet inserted.
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
