package org.greenrobot.greendao;

/**
 * The app's own helper, placed in greenDAO's package to reach AbstractDao's protected members:
 * the key of an entity, dropping a key from the identity scope and attaching an entity.
 */
public class DaoAccess {

    public static <T, K> K getKey(AbstractDao<T, K> dao, T entity) {
        return dao.getKey(entity);
    }

    public static <T, K> void removeFromIdentityScope(AbstractDao<T, K> dao, K key) {
        if (dao.identityScope != null) {
            dao.identityScope.remove(key);
        }
    }

    public static <T, K> void attachEntity(AbstractDao<T, K> dao, K key, T entity, boolean lock) {
        dao.attachEntity(key, entity, lock);
    }
}
