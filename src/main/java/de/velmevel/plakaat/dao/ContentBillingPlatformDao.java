/*
 * Stores link rows that each tie one content id to one billing platform id, carrying the link's
 * own affiliate link and its created and changed timestamps, through greenDAO's AbstractDao keyed
 * by a Long uid. Writes use the bindValues overloads with parameters 1 to 6, reads use readEntity
 * from offset+0 to offset+5, and both must follow the column order of createTable and the
 * Properties ordinals. Two lookup methods return every link row for a given billing platform id or
 * content id; each builds its query once, caches it on the DAO, and runs a per-thread copy with
 * the id bound as its only parameter.
 */
package de.velmevel.plakaat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.velmevel.plakaat.domain.ContentBillingPlatform;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "CONTENT_BILLING_PLATFORM".
*/
public class ContentBillingPlatformDao extends AbstractDao<ContentBillingPlatform, Long> {

    public static final String TABLENAME = "CONTENT_BILLING_PLATFORM";

    /**
     * Properties of entity ContentBillingPlatform.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property uid = new Property(0, Long.class, "uid", true, "UID");
        /**
         * Plain nullable INTEGER columns with no declared foreign-key constraint; the two lookup
         * methods filter on them.
         */
        public final static Property billingPlatformId = new Property(1, Long.class, "billingPlatformId", false, "BILLING_PLATFORM_ID");
        public final static Property contentId = new Property(2, Long.class, "contentId", false, "CONTENT_ID");
        /**
         * The link row carries its own affiliate link, stored apart from the one on the billing
         * platform itself.
         */
        public final static Property affiliateLink = new Property(3, String.class, "affiliateLink", false, "AFFILIATE_LINK");
        public final static Property created = new Property(4, java.util.Date.class, "created", false, "CREATED");
        public final static Property lastChanged = new Property(5, java.util.Date.class, "lastChanged", false, "LAST_CHANGED");
    };

    private DaoSession daoSession;

    /**
     * Built lazily by _queryContentBillingPlatform_BillingPlatform and kept on the DAO afterwards;
     * null until the first call.
     */
    private Query<ContentBillingPlatform> contentBillingPlatform_BillingPlatformQuery;

    public ContentBillingPlatformDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UID is INTEGER PRIMARY KEY, so it aliases SQLite's row id and a row inserted without one
        // is given an id.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTENT_BILLING_PLATFORM\" (" +
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"BILLING_PLATFORM_ID\" INTEGER," + // 1: billingPlatformId
                "\"CONTENT_ID\" INTEGER," + // 2: contentId
                "\"AFFILIATE_LINK\" TEXT," + // 3: affiliateLink
                "\"CREATED\" INTEGER," + // 4: created
                "\"LAST_CHANGED\" INTEGER);"); // 5: lastChanged
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTENT_BILLING_PLATFORM\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values to the SQLite statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ContentBillingPlatform entity) {
        // Clearing first matters when a prepared statement is reused: a parameter skipped for a
        // null field would otherwise keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }
 
        Long billingPlatformId = entity.getBillingPlatformId();
        if (billingPlatformId != null) {
            // A link with a null billingPlatformId is stored as NULL and is never returned by the
            // billing platform lookup, since SQL equality never matches NULL.
            stmt.bindLong(2, billingPlatformId);
        }
 
        Long contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindLong(3, contentId);
        }
 
        String affiliateLink = entity.getAffiliateLink();
        if (affiliateLink != null) {
            stmt.bindString(4, affiliateLink);
        }
 
        java.util.Date created = entity.getCreated();
        if (created != null) {
            // Dates are stored as epoch milliseconds; 2,000 ms after the epoch becomes 2000 and is
            // read back as new Date(2000).
            stmt.bindLong(5, created.getTime());
        }
 
        java.util.Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(6, lastChanged.getTime());
        }
    }

    /** Binds the entity's values to the database statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ContentBillingPlatform entity) {
        // Mirror of the SQLiteStatement overload for greenDAO's database abstraction; any column
        // change must be made in both.
        stmt.clearBindings();

        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid.longValue());
        }

        Long billingPlatformId = entity.getBillingPlatformId();
        if (billingPlatformId != null) {
            stmt.bindLong(2, billingPlatformId.longValue());
        }

        Long contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindLong(3, contentId.longValue());
        }

        String affiliateLink = entity.getAffiliateLink();
        if (affiliateLink != null) {
            stmt.bindString(4, affiliateLink);
        }

        java.util.Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(5, created.getTime());
        }

        java.util.Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(6, lastChanged.getTime());
        }
    }

    /** Reads the key column at the given offset. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; the isNull check makes a
        // NULL key read as null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Creates a new entity from the columns at the given offset. */
    @Override
    public ContentBillingPlatform readEntity(Cursor cursor, int offset) {
        ContentBillingPlatform entity = new ContentBillingPlatform(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // billingPlatformId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // contentId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // affiliateLink
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // created
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)) // lastChanged
        );
        return entity;
    }
     
    /** Fills the given entity from the columns at the given offset. */
    @Override
    public void readEntity(Cursor cursor, ContentBillingPlatform entity, int offset) {
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBillingPlatformId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setContentId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAffiliateLink(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreated(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setLastChanged(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
     }
    
    /** Stores the row id of a freshly inserted entity as its key. */
    @Override
    protected final Long updateKeyAfterInsert(ContentBillingPlatform entity, long rowId) {
        // The rowId SQLite returns equals the new UID because the column aliases the row id.
        entity.setUid(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public Long getKey(ContentBillingPlatform entity) {
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    /** Attaches the entity and hands it the DAO session. */
    @Override
    protected final void attachEntity(ContentBillingPlatform entity) {
        super.attachEntity(entity);
        // Gives the attached entity the session this DAO was created with.
        entity.__setDaoSession(daoSession);
    }

    /** Returns all entries that belong to the given billing platform id. */
    public List<ContentBillingPlatform> _queryContentBillingPlatform_BillingPlatform(Long billingPlatformId) {
        // Locking on the DAO lets only one thread build and store the cached query; later calls
        // find it set and skip the builder.
        synchronized (this) {
            if (contentBillingPlatform_BillingPlatformQuery == null) {
                QueryBuilder<ContentBillingPlatform> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real id is bound on each call with
                // setParameter.
                queryBuilder.where(Properties.billingPlatformId.eq(null));
                contentBillingPlatform_BillingPlatformQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for this thread alone, so binding the
        // parameter here does not disturb a call running on another thread.
        Query<ContentBillingPlatform> query = contentBillingPlatform_BillingPlatformQuery.forCurrentThread();
        // Binding null makes the condition compare with NULL, which matches no rows, so the result
        // is an empty list.
        query.setParameter(0, billingPlatformId);
        return query.list();
    }

    /**
     * Cached like the billing platform query, built on the first content lookup.
     */
    private Query<ContentBillingPlatform> contentBillingPlatform_ContentQuery;

    /** Returns all entries that belong to the given content id. */
    public List<ContentBillingPlatform> _queryContentBillingPlatform_Content(Long contentId) {
        // Same lazy, locked build as the billing platform lookup, filtering on CONTENT_ID instead.
        synchronized (this) {
            if (contentBillingPlatform_ContentQuery == null) {
                QueryBuilder<ContentBillingPlatform> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.contentId.eq(null));
                contentBillingPlatform_ContentQuery = queryBuilder.build();
            }
        }
        Query<ContentBillingPlatform> query = contentBillingPlatform_ContentQuery.forCurrentThread();
        // For contentId 7 the query becomes CONTENT_ID = 7 and returns every link row for that
        // content, possibly none.
        query.setParameter(0, contentId);
        return query.list();
    }

    @Override
    protected final boolean hasKey(ContentBillingPlatform entity) {
        // A null uid means the entity has not been inserted and has no key yet.
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
