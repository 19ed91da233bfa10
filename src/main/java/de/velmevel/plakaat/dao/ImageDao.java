/*
 * Maps Image objects to rows of the fifteen-column IMAGE table and back, and finds images by their
 * contentId or uploadedUserId column. Writes go through the two bindValues overloads and reads
 * through readKey and the two readEntity methods, which share one column order fixed by the
 * Properties ordinals and createTable. Doubles sit in REAL columns, the three Date fields sit as
 * epoch milliseconds in INTEGER columns, and the uid key comes from the SQLite row id after an
 * insert. The two finder queries are built once into fields shared by all callers, and each call
 * then works on a per-thread copy before setting its one parameter.
 */
package de.velmevel.plakaat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.velmevel.plakaat.domain.Image;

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
 * DAO for table "IMAGE".
 */
public class ImageDao extends AbstractDao<Image, Long> {

    public static final String TABLENAME = "IMAGE";

    /**
     * Properties of entity Image.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal of each Property is its cursor column relative to the offset and one less
         * than its bind position. For example, contentId has ordinal 14, is read at offset + 14
         * and is bound at position 15.
         */
        public final static Property uid = new Property(0, Long.class, "uid", true, "UID");
        public final static Property uploadedUserId = new Property(1, Long.class, "uploadedUserId", false, "UPLOADED_USER_ID");
        public final static Property altitude = new Property(2, Double.class, "altitude", false, "ALTITUDE");
        public final static Property created = new Property(3, Date.class, "created", false, "CREATED");
        public final static Property horizontalAccuracy = new Property(4, Double.class, "horizontalAccuracy", false, "HORIZONTAL_ACCURACY");
        public final static Property imageUuid = new Property(5, String.class, "imageUuid", false, "IMAGE_UUID");
        public final static Property lastChanged = new Property(6, Date.class, "lastChanged", false, "LAST_CHANGED");
        public final static Property latitude = new Property(7, Double.class, "latitude", false, "LATITUDE");
        public final static Property longitude = new Property(8, Double.class, "longitude", false, "LONGITUDE");
        public final static Property name = new Property(9, String.class, "name", false, "NAME");
        public final static Property recognizeId = new Property(10, String.class, "recognizeId", false, "RECOGNIZE_ID");
        public final static Property stage = new Property(11, String.class, "stage", false, "STAGE");
        public final static Property timestamp = new Property(12, Date.class, "timestamp", false, "TIMESTAMP");
        public final static Property verticalAccuracy = new Property(13, Double.class, "verticalAccuracy", false, "VERTICAL_ACCURACY");
        public final static Property contentId = new Property(14, Long.class, "contentId", false, "CONTENT_ID");
    }

    private DaoSession daoSession;

    /**
     * Cached queries for the two finders. Each stays null until its finder first runs, is assigned
     * only inside synchronized(this), and is then reused for the life of this DAO.
     */
    private Query<Image> contentIdQuery;
    private Query<Image> uploadedUserIdQuery;

    public ImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Double fields map to REAL, Long and Date fields to INTEGER, and strings to TEXT. Only
        // UID has a constraint, so every other column accepts NULL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGE\" (" +
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"UPLOADED_USER_ID\" INTEGER," + // 1: uploadedUserId
                "\"ALTITUDE\" REAL," + // 2: altitude
                "\"CREATED\" INTEGER," + // 3: created
                "\"HORIZONTAL_ACCURACY\" REAL," + // 4: horizontalAccuracy
                "\"IMAGE_UUID\" TEXT," + // 5: imageUuid
                "\"LAST_CHANGED\" INTEGER," + // 6: lastChanged
                "\"LATITUDE\" REAL," + // 7: latitude
                "\"LONGITUDE\" REAL," + // 8: longitude
                "\"NAME\" TEXT," + // 9: name
                "\"RECOGNIZE_ID\" TEXT," + // 10: recognizeId
                "\"STAGE\" TEXT," + // 11: stage
                "\"TIMESTAMP\" INTEGER," + // 12: timestamp
                "\"VERTICAL_ACCURACY\" REAL," + // 13: verticalAccuracy
                "\"CONTENT_ID\" INTEGER);"); // 14: contentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite reports an error if the table is absent, instead of treating
        // the drop as a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Image entity) {
        // Fields that are null are left unbound, and SQLite reads an unbound parameter as NULL.
        // Without this reset, an Image with a null latitude bound after one whose latitude was
        // 52.5 would still get 52.5 at position 8.
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Long uploadedUserId = entity.getUploadedUserId();
        if (uploadedUserId != null) {
            stmt.bindLong(2, uploadedUserId);
        }
 
        Double altitude = entity.getAltitude();
        if (altitude != null) {
            // The Double is stored unchanged in the REAL column; readEntity reads it back with
            // getDouble at offset + 2.
            stmt.bindDouble(3, altitude);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            // created has ordinal 3, so it goes to position 4 as its millisecond count; timestamp
            // and lastChanged are stored the same way at positions 13 and 7.
            stmt.bindLong(4, created.getTime());
        }
 
        Double horizontalAccuracy = entity.getHorizontalAccuracy();
        if (horizontalAccuracy != null) {
            stmt.bindDouble(5, horizontalAccuracy);
        }
 
        String imageUuid = entity.getImageUuid();
        if (imageUuid != null) {
            stmt.bindString(6, imageUuid);
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(7, lastChanged.getTime());
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(8, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(9, longitude);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        String recognizeId = entity.getRecognizeId();
        if (recognizeId != null) {
            stmt.bindString(11, recognizeId);
        }
 
        String stage = entity.getStage();
        if (stage != null) {
            stmt.bindString(12, stage);
        }
 
        Date timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(13, timestamp.getTime());
        }
 
        Double verticalAccuracy = entity.getVerticalAccuracy();
        if (verticalAccuracy != null) {
            stmt.bindDouble(14, verticalAccuracy);
        }
 
        Long contentId = entity.getContentId();
        if (contentId != null) {
            // contentId is the last column, so position 15 is the highest bind index this table
            // uses.
            stmt.bindLong(15, contentId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Image entity) {
        // Same positions and null rules as the DatabaseStatement overload. A change to one must be
        // made in the other, or rows written through the two paths would differ.
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Long uploadedUserId = entity.getUploadedUserId();
        if (uploadedUserId != null) {
            stmt.bindLong(2, uploadedUserId);
        }
 
        Double altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindDouble(3, altitude);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(4, created.getTime());
        }
 
        Double horizontalAccuracy = entity.getHorizontalAccuracy();
        if (horizontalAccuracy != null) {
            stmt.bindDouble(5, horizontalAccuracy);
        }
 
        String imageUuid = entity.getImageUuid();
        if (imageUuid != null) {
            stmt.bindString(6, imageUuid);
        }
 
        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(7, lastChanged.getTime());
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(8, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(9, longitude);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        String recognizeId = entity.getRecognizeId();
        if (recognizeId != null) {
            stmt.bindString(11, recognizeId);
        }
 
        String stage = entity.getStage();
        if (stage != null) {
            stmt.bindString(12, stage);
        }
 
        Date timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(13, timestamp.getTime());
        }
 
        Double verticalAccuracy = entity.getVerticalAccuracy();
        if (verticalAccuracy != null) {
            stmt.bindDouble(14, verticalAccuracy);
        }
 
        Long contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindLong(15, contentId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; a NULL UID comes back as null, not as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Image readEntity(Cursor cursor, int offset) {
        // Builds a new Image from the 15 columns starting at offset. With offset 15, uid comes
        // from cursor column 15 and contentId from column 29. A NULL column gives a null field,
        // never 0 or an empty string.
        Image entity = new Image(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // uploadedUserId
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // altitude
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // created
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // horizontalAccuracy
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imageUuid
            cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)), // lastChanged
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // latitude
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // longitude
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // recognizeId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // stage
            cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)), // timestamp
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // verticalAccuracy
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // contentId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Image entity, int offset) {
        // Overwrites every field of an existing instance, nulls included, so after this call the
        // object matches the row exactly and keeps no stale value from before.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUploadedUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAltitude(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setCreated(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setHorizontalAccuracy(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setImageUuid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastChanged(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        entity.setLatitude(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setLongitude(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRecognizeId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStage(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTimestamp(cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)));
        entity.setVerticalAccuracy(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setContentId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(Image entity, long rowId) {
        // The rowId of the insert is the UID value, because the column is INTEGER PRIMARY KEY.
        // Storing it makes an Image inserted without a uid carry its new key from here on.
        entity.setUid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Image entity) {
        // Safe to call with null, unlike hasKey, which dereferences the entity directly.
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean hasKey(Image entity) {
        // Throws NullPointerException for a null entity. A null uid means the Image has no key
        // yet, and greenDAO's save then inserts it instead of updating.
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void attachEntity(Image entity) {
        // The base attachEntity runs first; afterwards the entity holds a reference to this DAO's
        // session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** Returns the rows whose contentId equals the given one. */
    public List<Image> findByContentId(Long contentId) {
        // Locking on this DAO means two threads arriving together build the query only once. The
        // null in eq(null) is only a placeholder for parameter 0, which every call overwrites.
        synchronized (this) {
            if (contentIdQuery == null) {
                QueryBuilder<Image> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.contentId.eq(null));
                contentIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own query instance, so setting parameter 0
        // here cannot change the value another thread is about to run with.
        Query<Image> query = contentIdQuery.forCurrentThread();
        query.setParameter(0, contentId);
        // Loads every matching row at once; when no row matches, the list is empty.
        return query.list();
    }

    /** Returns the rows whose uploadedUserId equals the given one. */
    public List<Image> findByUploadedUserId(Long uploadedUserId) {
        // Built on the first call and then reused, following the same pattern as findByContentId
        // but with the condition on UPLOADED_USER_ID.
        synchronized (this) {
            if (uploadedUserIdQuery == null) {
                QueryBuilder<Image> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.uploadedUserId.eq(null));
                uploadedUserIdQuery = queryBuilder.build();
            }
        }
        // A per-thread instance again, so concurrent callers looking up different user ids do not
        // overwrite each other's parameter.
        Query<Image> query = uploadedUserIdQuery.forCurrentThread();
        query.setParameter(0, uploadedUserId);
        return query.list();
    }

}
