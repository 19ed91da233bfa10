/*
 * Maps Location objects to rows of the nine-column LOCATION table and back, as the greenDAO
 * AbstractDao it extends requires. The Properties ordinals, the column list in createTable, the
 * bind positions in both bindValues overloads and the cursor offsets in readKey and both
 * readEntity methods all follow the same order, so they must change together. Apart from the key
 * and the created and lastChanged times, stored as epoch milliseconds, every column holds text.
 * The uid key is taken from the SQLite row id after an insert, and loaded entities get the
 * constructor's DaoSession.
 */
package de.velmevel.plakaat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.velmevel.plakaat.domain.Location;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "LOCATION".
 */
public class LocationDao extends AbstractDao<Location, Long> {

    public static final String TABLENAME = "LOCATION";

    /**
     * Properties of entity Location.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n maps to cursor column offset + n and bind position n + 1. For example,
         * zipCode, with ordinal 8, is read at offset + 8 and bound at position 9.
         */
        public final static Property uid = new Property(0, Long.class, "uid", true, "UID");
        public final static Property created = new Property(1, Date.class, "created", false, "CREATED");
        public final static Property lastChanged = new Property(2, Date.class, "lastChanged", false, "LAST_CHANGED");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
        public final static Property place = new Property(4, String.class, "place", false, "PLACE");
        public final static Property street = new Property(5, String.class, "street", false, "STREET");
        public final static Property streetNumber = new Property(6, String.class, "streetNumber", false, "STREET_NUMBER");
        public final static Property website = new Property(7, String.class, "website", false, "WEBSITE");
        public final static Property zipCode = new Property(8, String.class, "zipCode", false, "ZIP_CODE");
    }

    private DaoSession daoSession;

    public LocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // UID, CREATED and LAST_CHANGED are INTEGER; the six address-style fields are TEXT and may
        // all be NULL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION\" (" +
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"CREATED\" INTEGER," + // 1: created
                "\"LAST_CHANGED\" INTEGER," + // 2: lastChanged
                "\"NAME\" TEXT," + // 3: name
                "\"PLACE\" TEXT," + // 4: place
                "\"STREET\" TEXT," + // 5: street
                "\"STREET_NUMBER\" TEXT," + // 6: streetNumber
                "\"WEBSITE\" TEXT," + // 7: website
                "\"ZIP_CODE\" TEXT);"); // 8: zipCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, which turns the drop of a missing table into a no-op instead of
        // an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Location entity) {
        // Null fields are skipped below and an unbound parameter reads as NULL, so resetting first
        // keeps, say, a previous Location's website from being saved with one that has none.
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            // The Date is stored as its millisecond count; readEntity rebuilds it with new
            // Date(long).
            stmt.bindLong(2, created.getTime());
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(3, lastChanged.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            // The remaining text fields bind with bindString at positions 4 to 9, in the ordinal
            // order of Properties.
            stmt.bindString(4, name);
        }
 
        String place = entity.getPlace();
        if (place != null) {
            stmt.bindString(5, place);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(6, street);
        }
 
        String streetNumber = entity.getStreetNumber();
        if (streetNumber != null) {
            stmt.bindString(7, streetNumber);
        }
 
        String website = entity.getWebsite();
        if (website != null) {
            stmt.bindString(8, website);
        }
 
        String zipCode = entity.getZipCode();
        if (zipCode != null) {
            stmt.bindString(9, zipCode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Location entity) {
        // Mirrors the DatabaseStatement overload position for position; both must stay in step
        // with createTable.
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
 
        String place = entity.getPlace();
        if (place != null) {
            stmt.bindString(5, place);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(6, street);
        }
 
        String streetNumber = entity.getStreetNumber();
        if (streetNumber != null) {
            stmt.bindString(7, streetNumber);
        }
 
        String website = entity.getWebsite();
        if (website != null) {
            stmt.bindString(8, website);
        }
 
        String zipCode = entity.getZipCode();
        if (zipCode != null) {
            stmt.bindString(9, zipCode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL UID, so a missing key is never mistaken for a real one.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Location readEntity(Cursor cursor, int offset) {
        // Builds a fresh Location from the nine columns starting at offset. With offset 0, zipCode
        // is column 8; with offset 9, it is column 17.
        Location entity = new Location(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // created
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // lastChanged
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // place
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // street
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // streetNumber
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // website
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // zipCode
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Location entity, int offset) {
        // Refreshes an existing instance in place. Every field is set, including to null, so
        // values the row no longer has are cleared.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreated(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setLastChanged(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlace(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStreet(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStreetNumber(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWebsite(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setZipCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(Location entity, long rowId) {
        // Because UID is SQLite's row id, rowId is the new key. It is written back so the caller's
        // object can be updated or deleted by key afterwards.
        entity.setUid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Location entity) {
        // Null-safe: a null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean hasKey(Location entity) {
        // Dereferences the entity, so null throws. A null uid marks a Location that greenDAO's
        // save will insert rather than update.
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void attachEntity(Location entity) {
        // The base class handles the entity first; then the entity is given this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

}
