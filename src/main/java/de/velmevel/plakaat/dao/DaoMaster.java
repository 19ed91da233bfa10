/*
 * Sets up the greenDAO schema for twenty entity DAOs at version 1. Static helpers create or drop
 * every table, and the nested open helper creates them when the database is first created. Each
 * master instance registers the DAO classes and hands their shared config map to the sessions it
 * creates. The same twenty classes appear in createAllTables, dropAllTables and the constructor,
 * so a DAO added to one list belongs in all three.
 */
package de.velmevel.plakaat.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the SQLite open helper and to the base master. Raising it makes Android treat
     * an existing database as needing an upgrade rather than a fresh create.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The flag goes unchanged to every DAO; onCreate below passes false because it runs on a
        // brand-new database.
        UserDao.createTable(db, ifNotExists);
        StatisticDao.createTable(db, ifNotExists);
        OrganizerDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
        UserContentDao.createTable(db, ifNotExists);
        EventDao.createTable(db, ifNotExists);
        ContentSubTypeDao.createTable(db, ifNotExists);
        ProfileDao.createTable(db, ifNotExists);
        LocationDao.createTable(db, ifNotExists);
        NotificationDao.createTable(db, ifNotExists);
        NotificationTemplateDao.createTable(db, ifNotExists);
        ImageDao.createTable(db, ifNotExists);
        RoleDao.createTable(db, ifNotExists);
        BillingPlatformDao.createTable(db, ifNotExists);
        ContentDao.createTable(db, ifNotExists);
        NotificationTemplateLangDao.createTable(db, ifNotExists);
        ContentBillingPlatformDao.createTable(db, ifNotExists);
        ClientDao.createTable(db, ifNotExists);
        ContentTypeDao.createTable(db, ifNotExists);
        User_scannedImagesDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Walks the tables in the same order as createAllTables and hands the flag unchanged to
        // each DAO's dropTable.
        UserDao.dropTable(db, ifExists);
        StatisticDao.dropTable(db, ifExists);
        OrganizerDao.dropTable(db, ifExists);
        DeviceDao.dropTable(db, ifExists);
        UserContentDao.dropTable(db, ifExists);
        EventDao.dropTable(db, ifExists);
        ContentSubTypeDao.dropTable(db, ifExists);
        ProfileDao.dropTable(db, ifExists);
        LocationDao.dropTable(db, ifExists);
        NotificationDao.dropTable(db, ifExists);
        NotificationTemplateDao.dropTable(db, ifExists);
        ImageDao.dropTable(db, ifExists);
        RoleDao.dropTable(db, ifExists);
        BillingPlatformDao.dropTable(db, ifExists);
        ContentDao.dropTable(db, ifExists);
        NotificationTemplateLangDao.dropTable(db, ifExists);
        ContentBillingPlatformDao.dropTable(db, ifExists);
        ClientDao.dropTable(db, ifExists);
        ContentTypeDao.dropTable(db, ifExists);

        User_scannedImagesDao.dropTable(db, ifExists);
    }

    /**
     * Abstract, so it must be subclassed before use. The only lifecycle hook defined here is
     * creation, and the version it reports is always SCHEMA_VERSION.
     */
    public static abstract class DatabaseOpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Reached only when the database is being created for the first time, so passing false
            // for ifNotExists is enough.
            createAllTables(db, false);
        }
    }

    /**
     * Each registerDaoClass call adds that DAO's config to daoConfigMap. DaoSession looks up all
     * twenty classes by class and clones the result, so leaving a registration out here makes that
     * lookup return null and session creation fail.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(StatisticDao.class);
        registerDaoClass(OrganizerDao.class);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(UserContentDao.class);
        registerDaoClass(EventDao.class);
        registerDaoClass(ContentSubTypeDao.class);
        registerDaoClass(ProfileDao.class);
        registerDaoClass(LocationDao.class);
        registerDaoClass(NotificationDao.class);
        registerDaoClass(NotificationTemplateDao.class);
        registerDaoClass(ImageDao.class);
        registerDaoClass(RoleDao.class);
        registerDaoClass(BillingPlatformDao.class);
        registerDaoClass(ContentDao.class);
        registerDaoClass(NotificationTemplateLangDao.class);
        registerDaoClass(ContentBillingPlatformDao.class);
        registerDaoClass(ClientDao.class);
        registerDaoClass(ContentTypeDao.class);
        registerDaoClass(User_scannedImagesDao.class);
    }

    /**
     * Uses the Session identity scope, so within one session loading the same key returns the same
     * cached entity object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller pick the identity scope, for example None to skip the per-session entity
     * cache.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
