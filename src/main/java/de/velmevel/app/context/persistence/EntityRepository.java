/*
 * Declares the persistence operations for one entity type T keyed by K: key loads, raw SQL and
 * greenDAO query builders, insert, update, delete, refresh and transactions, plus a
 * startCache/flushCache pair.
 */
package de.velmevel.app.context.persistence;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public interface EntityRepository<T, K>
{
    public T load(K key);

    public List<T> rawQuery(String sql, String... selectionArg);

    public QueryBuilder<T> queryBuilder();
    
    public void updatePrimaryKey(K primaryKey, String whereColumnName, Object whereColumnValue, T domain);

    public void runInTransaction(Runnable runnable);

    public long insert(T domain);

    public List<T> loadAll();

    public String getEntityName();

    public void delete(T domain);
 
    public String getTableName();

    public void update(T domain);

    public void startCache();

    public void refresh(T domain);

    public void flushCache();
}
