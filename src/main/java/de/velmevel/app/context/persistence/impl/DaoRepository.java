/*
 * Wraps one greenDAO DAO to do CRUD for a single entity type and announce each change through
 * DaoManager events. With caching off, insert, update and delete post their events at once. After
 * startCache they record entities in maps keyed by entity key, and flushCache posts recorded
 * deletes, then inserts, then updates before switching caching off. runInTransaction wraps its
 * work in DaoManager's beginTransactions/endTransactions only when this repository is not caching.
 * Every delete also asks DaoManager to remove the entity from the server before the local row
 * goes.
 */
package de.velmevel.app.context.persistence.impl;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.EntityRepository;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoAccess;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.QueryBuilder;

public class DaoRepository<T, K, DAO extends AbstractDao<T, K>> implements EntityRepository<T, K>
{
    // static fields
    protected final static Logger classLogger = Logger.getLogger(DaoRepository.class);

    // members
    protected DAO dao;
    protected final Logger logger;

    // fields
    final HashMap<K, T> insertedEntities = new HashMap<K, T>();
    final HashMap<K, T> updatedEntities = new HashMap<K, T>();
    final HashMap<K, T> deletedEntities = new HashMap<K, T>();

    /**
     * Set by startCache and cleared by flushCache; it decides whether events are posted at once or
     * queued.
     */
    protected boolean cacheEnabled = false;

    public DaoRepository(DAO dao)
    {
        this.dao = dao;
        this.logger = Logger.getLogger(dao.getClass());
    }

    @Override
    public T load(K key)
    {
        return dao.load(key);
    }

    @Override
    public List<T> rawQuery(String sql, String... selectionArg)
    {
        return dao.queryRaw(sql, selectionArg);
    }

    @Override
    public QueryBuilder<T> queryBuilder()
    {
        return dao.queryBuilder();
    }

    /**
     * Sets the key column of the row matching whereColumnName = whereColumnValue to the key that
     * domain now holds, then re-files the entity in greenDAO's identity scope from primaryKey to
     * that key. The first entry of getAllColumns is taken as the key column, and the key is cast
     * to Long, so other key types throw ClassCastException.
     */
    @Override
    public void updatePrimaryKey(K primaryKey, String whereColumnName, Object whereColumnValue, T domain)
    {
        if (classLogger.debugOn)
            classLogger.debug("updateWithNewPk: oldPk: " + primaryKey + " domain: " + domain);
        
        // One SET placeholder for the key column and one WHERE placeholder, so index 1 binds the
        // new key and index 2 the where value.
        final String updateSql = SqlUtils.createSqlUpdate(this.dao.getTablename(), new String[]
        { this.dao.getAllColumns()[0] }, new String[]
        { whereColumnName });
        
        if (logger.debugOn)
            logger.debug("updateWithNewPk: oldPk: " + primaryKey + " domain: " + domain + " \n\t sql: " + updateSql);
        
        final DatabaseStatement statement = dao.getDatabase().compileStatement(updateSql);
        try
        {
        statement.bindLong(1, (Long) DaoAccess.getKey(dao, domain));

        // Only String, byte[], Long and Double where values are bound; an Integer, for example,
        // throws UnsupportedTypeException before execution, and finally still closes the
        // statement.
        if (whereColumnValue instanceof String)
            statement.bindString(2, (String) whereColumnValue);
        else if (whereColumnValue instanceof byte[])
            statement.bindBlob(2, (byte[]) whereColumnValue);
        else if (whereColumnValue instanceof Long)
            statement.bindLong(2, (Long) whereColumnValue);
        else if (whereColumnValue instanceof Double)
            statement.bindDouble(2, (Double) whereColumnValue);
        else
            throw new UnsupportedTypeException("unknown type: whereColValue: " + whereColumnValue);

        statement.execute();
        }
        finally
        {
            statement.close();
        }

        // Dropping the old key and attaching under the new one keeps identity-scope lookups in
        // step with the changed row.
        DaoAccess.removeFromIdentityScope(dao, primaryKey);
        DaoAccess.attachEntity(dao, DaoAccess.getKey(dao, domain), domain, true);

        // The key change is reported as an insert, either queued or posted at once.
        if (cacheEnabled)
            insertedEntities.put(DaoAccess.getKey(dao, domain), domain);
        else
            DaoManager.getInstance().postInsertedEvent(domain);
    }

    @Override
    public void runInTransaction(Runnable runnable)
    {
        if (logger.debugOn)
            logger.debug("runInTx: enter runnable: " + runnable);
        if (classLogger.debugOn)
            classLogger.debug("runInTx: enter runnable: " + runnable);

        // Read once before beginTransactions, so endTransactions runs exactly when this call began
        // the bracket, even if the cache flag changes meanwhile.
        boolean txOutEnabled = !cacheEnabled;

        if (txOutEnabled)
        {
            DaoManager.getInstance().beginTransactions();
        }

        try
        {
            dao.getSession().runInTx(runnable);
        }
        finally
        {
            // Also when the runnable throws, or every repository would keep caching its events.
            if (txOutEnabled)
            {
                DaoManager.getInstance().endTransactions();
            }
        }

        if (logger.debugOn)
            logger.debug("runInTx: done runnable: " + runnable);
        if (classLogger.debugOn)
            classLogger.debug("runInTx: done runnable: " + runnable);
    }

    @Override
    public long insert(T domain)
    {
        if (logger.debugOn)
            logger.debug("insert: " + domain);
        if (classLogger.debugOn)
            classLogger.debug("insert: " + domain);

        // With caching off, the event is posted before the row is written. With caching on, it is
        // queued after the row is written, so the assigned key is used.
        if (cacheEnabled)
        {
            long rowId = this.dao.insert(domain);
            insertedEntities.put(DaoAccess.getKey(dao, domain), domain);
            return rowId;
        }
        else
        {
            DaoManager.getInstance().postInsertedEvent(domain);
        }

        // Returns the row ID; if dao.insert throws here, the inserted event has already been
        // posted.
        return this.dao.insert(domain);
    }

    @Override
    public List<T> loadAll()
    {
        return dao.loadAll();
    }

    @Override
    public String getEntityName()
    {
        return dao.getClass().getSimpleName();
    }

    @Override
    public void delete(T domain)
    {
        if (logger.debugOn)
            logger.debug("delete: " + domain);
        if (classLogger.debugOn)
            classLogger.debug("delete: " + domain);

        // In cache mode an earlier queued insert or update for the same key stays queued and is
        // posted on flush as well.
        if (cacheEnabled)
        {
            deletedEntities.put(DaoAccess.getKey(dao, domain), domain);
        }
        else
        {
            DaoManager.getInstance().postDeletedEvent(domain);
        }
        
        try
        {
            // An AppException from the server delete is logged, with its stack trace only in debug
            // mode, and the local delete still goes ahead.
            DaoManager.getInstance().deleteFromServer(domain);
        }
        catch (AppException ex)
        {
            logger.fatalWithCause("delete: domain: " + domain + " ex: " + ex.getMessage(), logger.debugOn ? ex : null);
        }

        dao.delete(domain);
    }

    @Override
    public String getTableName()
    {
        return dao.getTablename();
    }

    @Override
    public void update(T domain)
    {
        if (logger.debugOn)
            logger.debug("update: " + domain);
        if (classLogger.debugOn)
            classLogger.debug("update: " + domain);

        if (cacheEnabled)
        {
            // An entity already queued as inserted gets no separate update event: an insert and
            // then an update of key 5 while caching post one insert for key 5.
            if (!insertedEntities.containsKey(DaoAccess.getKey(dao, domain)))
            {
                updatedEntities.put(DaoAccess.getKey(dao, domain), domain);
            }
        }
        else
        {
            DaoManager.getInstance().postUpdatedEvent(domain);
        }

        dao.update(domain);
    }

    @Override
    public void startCache()
    {
        // A second call while caching does nothing, so the queued events survive it.
        if (!cacheEnabled)
        {
            synchronized (this)
            {
                cacheEnabled = true;

                insertedEntities.clear();
                updatedEntities.clear();
                deletedEntities.clear();
            }
        }
    }

    @Override
    public void refresh(T domain)
    {
        this.dao.refresh(domain);
    }

    @Override
    public void flushCache()
    {
        // Does nothing when caching is off; within each group, posting order follows HashMap
        // iteration and is unspecified.
        if (cacheEnabled)
        {
            // delete first
            Collection<T> entitiesDeleted = getDeletedEntities();
            if (entitiesDeleted != null && entitiesDeleted.size() > 0)
            {
                for (T t : entitiesDeleted)
                {
                    DaoManager.getInstance().postDeletedEvent(t);
                }
            }

            Collection<T> entitiesInserted = getInsertedEntities();
            if (entitiesInserted != null && entitiesInserted.size() > 0)
            {
                for (T t : entitiesInserted)
                {
                    DaoManager.getInstance().postInsertedEvent(t);
                }
            }

            Collection<T> entitiesUpdated = getUpdatedEntities();
            if (entitiesUpdated != null && entitiesUpdated.size() > 0)
            {
                for (T t : entitiesUpdated)
                {
                    DaoManager.getInstance().postUpdatedEvent(t);
                }
            }

            // If posting throws above, this reset is skipped and caching stays on with the queues
            // intact.
            synchronized (this)
            {
                cacheEnabled = false;

                insertedEntities.clear();
                updatedEntities.clear();
                deletedEntities.clear();
            }
        }
    }

    /**
     * @return Collection
     */
    public Collection<T> getDeletedEntities()
    {
        // A live view of the map, emptied when the cache is cleared.
        return this.deletedEntities.values();
    }

    /**
     * @return Collection
     */
    public Collection<T> getInsertedEntities()
    {
        return this.insertedEntities.values();
    }

    /**
     * @return Collection
     */
    public Collection<T> getUpdatedEntities()
    {
        return this.updatedEntities.values();
    }
}
