/*
 * Extends DaoManager with ensureInitialized, which calls initDaos only while no DAO session
 * exists.
 */
package de.velmevel.app.context.persistence.impl;

import de.velmevel.app.context.persistence.DaoManager;

public class InitializingRepository extends DaoManager
{
    public void ensureInitialized()
    {
        if (daoSession == null)
        {
            initDaos();
        }
    }
}
