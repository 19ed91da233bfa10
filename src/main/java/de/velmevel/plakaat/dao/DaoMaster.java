package de.velmevel.plakaat.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.a.b.d;
import org.greenrobot.a.b_2;

/**
 * Every entity DAO appears in four lists: createAllTables, dropAllTables, this constructor and the
 * DaoSession constructor. A DAO added to one list must be added to all four.
 */
public class DaoMaster extends b_2 {
    /**
     * The helper and this class both receive this one constant, so they always agree on the
     * version.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(org.greenrobot.a.a.a_2 db, boolean ifNotExists) {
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
    public static void dropAllTables(org.greenrobot.a.a.a_2 db, boolean ifExists) {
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

    public static abstract class DatabaseOpenHelper extends org.greenrobot.a.a.b {
        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void a(org.greenrobot.a.a.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Called with false, so this path does not request an if-not-exists guard for any of
            // the twenty tables.
            createAllTables(db, false);
        }
    }

    public DaoMaster(org.greenrobot.a.a.a_2 db) {
        super(db, SCHEMA_VERSION);
        // The DaoSession constructor looks up each of these twenty classes in the map it is given.
        // A class with no entry returns null from Map.get and fails there with a
        // NullPointerException.
        a(UserDao.class);
        a(StatisticDao.class);
        a(OrganizerDao.class);
        a(DeviceDao.class);
        a(UserContentDao.class);
        a(EventDao.class);
        a(ContentSubTypeDao.class);
        a(ProfileDao.class);
        a(LocationDao.class);
        a(NotificationDao.class);
        a(NotificationTemplateDao.class);
        a(ImageDao.class);
        a(RoleDao.class);
        a(BillingPlatformDao.class);
        a(ContentDao.class);
        a(NotificationTemplateLangDao.class);
        a(ContentBillingPlatformDao.class);
        a(ClientDao.class);
        a(ContentTypeDao.class);
        a(User_scannedImagesDao.class);
    }

    /**
     * Each call builds a new DaoSession holding its own twenty newly constructed DAO objects.
     */
    public DaoSession a() {
        return new DaoSession(a, d.Session, c);
    }
}
