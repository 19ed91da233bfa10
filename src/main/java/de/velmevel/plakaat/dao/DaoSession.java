/*
 * Holds one unit of database work for twenty entity types. For each type it copies the master's
 * DAO config, gives the copy an identity scope of the requested type, builds the DAO over it and
 * maps the entity class to that DAO. All wiring happens once in the constructor and every field is
 * final, so the set of DAOs never changes during a session's life. Callers reach the DAOs through
 * the getters, and clearDaoCaches empties every per-type identity scope at once. Sessions normally
 * come from DaoMaster.newSession, which supplies the master's shared config map.
 */
package de.velmevel.plakaat.dao;

import de.velmevel.plakaat.domain.BillingPlatform;
import de.velmevel.plakaat.domain.Client;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.ContentBillingPlatform;
import de.velmevel.plakaat.domain.ContentSubType;
import de.velmevel.plakaat.domain.ContentType;
import de.velmevel.plakaat.domain.Device;
import de.velmevel.plakaat.domain.Event;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.Location;
import de.velmevel.plakaat.domain.Notification;
import de.velmevel.plakaat.domain.NotificationTemplate;
import de.velmevel.plakaat.domain.NotificationTemplateLang;
import de.velmevel.plakaat.domain.Organizer;
import de.velmevel.plakaat.domain.Profile;
import de.velmevel.plakaat.domain.Role;
import de.velmevel.plakaat.domain.Statistic;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.domain.User_scannedImages;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Session-owned clones of the master's configs. Each holds this session's identity scope,
     * which clearDaoCaches empties.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig statisticDaoConfig;
    private final DaoConfig organizerDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig userContentDaoConfig;
    private final DaoConfig eventDaoConfig;
    private final DaoConfig contentSubTypeDaoConfig;
    private final DaoConfig profileDaoConfig;
    private final DaoConfig locationDaoConfig;
    private final DaoConfig notificationDaoConfig;
    private final DaoConfig notificationTemplateDaoConfig;
    private final DaoConfig imageDaoConfig;
    private final DaoConfig roleDaoConfig;
    private final DaoConfig billingPlatformDaoConfig;
    private final DaoConfig contentDaoConfig;
    private final DaoConfig notificationTemplateLangDaoConfig;
    private final DaoConfig contentBillingPlatformDaoConfig;
    private final DaoConfig clientDaoConfig;
    private final DaoConfig contentTypeDaoConfig;

    private final DaoConfig userScannedImagesDaoConfig;

    /**
     * One DAO per entity, each created in the constructor from the matching config above and bound
     * to this session.
     */
    private final UserDao userDao;
    private final StatisticDao statisticDao;
    private final OrganizerDao organizerDao;
    private final DeviceDao deviceDao;
    private final UserContentDao userContentDao;
    private final EventDao eventDao;
    private final ContentSubTypeDao contentSubTypeDao;
    private final ProfileDao profileDao;
    private final LocationDao locationDao;
    private final NotificationDao notificationDao;
    private final NotificationTemplateDao notificationTemplateDao;
    private final ImageDao imageDao;
    private final RoleDao roleDao;
    private final BillingPlatformDao billingPlatformDao;
    private final ContentDao contentDao;
    private final NotificationTemplateLangDao notificationTemplateLangDao;
    private final ContentBillingPlatformDao contentBillingPlatformDao;
    private final ClientDao clientDao;
    private final ContentTypeDao contentTypeDao;
    private final User_scannedImagesDao userScannedImagesDao;

    /**
     * Requires daoConfigMap to hold an entry for each of the twenty DAO classes. A class without
     * one makes get return null and the following clone call throw.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps the database and the entity-class-to-DAO map that the registerDao
        // calls below fill.
        super(db);

        // Cloning keeps the identity scope set up on the next line private to this session.
        // Without the clone, every session made from the same master would share one config object
        // and therefore one entity cache.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        // The scope type comes from the caller. With IdentityScopeType.Session, repeated loads of
        // one key yield one object; with None, each load builds a new one.
        userDaoConfig.initIdentityScope(type);

        statisticDaoConfig = daoConfigMap.get(StatisticDao.class).clone();
        statisticDaoConfig.initIdentityScope(type);

        organizerDaoConfig = daoConfigMap.get(OrganizerDao.class).clone();
        organizerDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        userContentDaoConfig = daoConfigMap.get(UserContentDao.class).clone();
        userContentDaoConfig.initIdentityScope(type);

        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(type);

        contentSubTypeDaoConfig = daoConfigMap.get(ContentSubTypeDao.class).clone();
        contentSubTypeDaoConfig.initIdentityScope(type);

        profileDaoConfig = daoConfigMap.get(ProfileDao.class).clone();
        profileDaoConfig.initIdentityScope(type);

        locationDaoConfig = daoConfigMap.get(LocationDao.class).clone();
        locationDaoConfig.initIdentityScope(type);

        notificationDaoConfig = daoConfigMap.get(NotificationDao.class).clone();
        notificationDaoConfig.initIdentityScope(type);

        notificationTemplateDaoConfig = daoConfigMap.get(NotificationTemplateDao.class).clone();
        notificationTemplateDaoConfig.initIdentityScope(type);

        imageDaoConfig = daoConfigMap.get(ImageDao.class).clone();
        imageDaoConfig.initIdentityScope(type);

        roleDaoConfig = daoConfigMap.get(RoleDao.class).clone();
        roleDaoConfig.initIdentityScope(type);

        billingPlatformDaoConfig = daoConfigMap.get(BillingPlatformDao.class).clone();
        billingPlatformDaoConfig.initIdentityScope(type);

        contentDaoConfig = daoConfigMap.get(ContentDao.class).clone();
        contentDaoConfig.initIdentityScope(type);

        notificationTemplateLangDaoConfig = daoConfigMap.get(NotificationTemplateLangDao.class).clone();
        notificationTemplateLangDaoConfig.initIdentityScope(type);

        contentBillingPlatformDaoConfig = daoConfigMap.get(ContentBillingPlatformDao.class).clone();
        contentBillingPlatformDaoConfig.initIdentityScope(type);

        clientDaoConfig = daoConfigMap.get(ClientDao.class).clone();
        clientDaoConfig.initIdentityScope(type);

        contentTypeDaoConfig = daoConfigMap.get(ContentTypeDao.class).clone();
        contentTypeDaoConfig.initIdentityScope(type);

        // The link entity for users and scanned images follows the same clone-then-scope steps as
        // the other nineteen types.
        userScannedImagesDaoConfig = daoConfigMap.get(User_scannedImagesDao.class).clone();
        userScannedImagesDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope, and each receives this
        // session. After that, each entity class is mapped to its DAO, which lets the base
        // session's entity-typed operations pick the right DAO from an object's class.
        userDao = new UserDao(userDaoConfig, this);
        statisticDao = new StatisticDao(statisticDaoConfig, this);
        organizerDao = new OrganizerDao(organizerDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        userContentDao = new UserContentDao(userContentDaoConfig, this);
        eventDao = new EventDao(eventDaoConfig, this);
        contentSubTypeDao = new ContentSubTypeDao(contentSubTypeDaoConfig, this);
        profileDao = new ProfileDao(profileDaoConfig, this);
        locationDao = new LocationDao(locationDaoConfig, this);
        notificationDao = new NotificationDao(notificationDaoConfig, this);
        notificationTemplateDao = new NotificationTemplateDao(notificationTemplateDaoConfig, this);
        imageDao = new ImageDao(imageDaoConfig, this);
        roleDao = new RoleDao(roleDaoConfig, this);
        billingPlatformDao = new BillingPlatformDao(billingPlatformDaoConfig, this);
        contentDao = new ContentDao(contentDaoConfig, this);
        notificationTemplateLangDao = new NotificationTemplateLangDao(notificationTemplateLangDaoConfig, this);
        contentBillingPlatformDao = new ContentBillingPlatformDao(contentBillingPlatformDaoConfig, this);
        clientDao = new ClientDao(clientDaoConfig, this);
        contentTypeDao = new ContentTypeDao(contentTypeDaoConfig, this);
        userScannedImagesDao = new User_scannedImagesDao(userScannedImagesDaoConfig, this);

        ///////////
        // Entity Setup
        ///////////

        registerDao(User.class, userDao);
        registerDao(Statistic.class, statisticDao);
        registerDao(Organizer.class, organizerDao);
        registerDao(Device.class, deviceDao);
        registerDao(UserContent.class, userContentDao);
        registerDao(Event.class, eventDao);
        registerDao(ContentSubType.class, contentSubTypeDao);
        registerDao(Profile.class, profileDao);
        registerDao(Location.class, locationDao);
        registerDao(Notification.class, notificationDao);
        registerDao(NotificationTemplate.class, notificationTemplateDao);
        registerDao(Image.class, imageDao);
        registerDao(Role.class, roleDao);
        registerDao(BillingPlatform.class, billingPlatformDao);
        registerDao(Content.class, contentDao);
        registerDao(NotificationTemplateLang.class, notificationTemplateLangDao);
        registerDao(ContentBillingPlatform.class, contentBillingPlatformDao);
        registerDao(Client.class, clientDao);
        registerDao(ContentType.class, contentTypeDao);

        // Registered like the rest. An entity class left out of these calls cannot be handled by
        // the base session's class-based lookups even though its DAO exists.
        registerDao(User_scannedImages.class, userScannedImagesDao);
    }

    /**
     * Empties every type's identity scope, so the next load of any key reads from the database
     * instead of returning a cached object. Entity objects already handed out are not touched.
     */
    public void clearDaoCaches() {
        userDaoConfig.clearIdentityScope();
        statisticDaoConfig.clearIdentityScope();
        organizerDaoConfig.clearIdentityScope();
        deviceDaoConfig.clearIdentityScope();
        userContentDaoConfig.clearIdentityScope();
        eventDaoConfig.clearIdentityScope();
        contentSubTypeDaoConfig.clearIdentityScope();
        profileDaoConfig.clearIdentityScope();
        locationDaoConfig.clearIdentityScope();
        notificationDaoConfig.clearIdentityScope();
        notificationTemplateDaoConfig.clearIdentityScope();
        imageDaoConfig.clearIdentityScope();
        roleDaoConfig.clearIdentityScope();
        billingPlatformDaoConfig.clearIdentityScope();
        contentDaoConfig.clearIdentityScope();
        notificationTemplateLangDaoConfig.clearIdentityScope();
        contentBillingPlatformDaoConfig.clearIdentityScope();
        clientDaoConfig.clearIdentityScope();
        contentTypeDaoConfig.clearIdentityScope();
        userScannedImagesDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the single DAO built for this session, never a new one.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public StatisticDao getStatisticDao() {
        return statisticDao;
    }

    public OrganizerDao getOrganizerDao() {
        return organizerDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public UserContentDao getUserContentDao() {
        return userContentDao;
    }

    public EventDao getEventDao() {
        return eventDao;
    }

    public ContentSubTypeDao getContentSubTypeDao() {
        return contentSubTypeDao;
    }

    public ProfileDao getProfileDao() {
        return profileDao;
    }

    public LocationDao getLocationDao() {
        return locationDao;
    }

    public NotificationDao getNotificationDao() {
        return notificationDao;
    }

    public NotificationTemplateDao getNotificationTemplateDao() {
        return notificationTemplateDao;
    }

    public ImageDao getImageDao() {
        return imageDao;
    }

    public RoleDao getRoleDao() {
        return roleDao;
    }

    public BillingPlatformDao getBillingPlatformDao() {
        return billingPlatformDao;
    }

    public ContentDao getContentDao() {
        return contentDao;
    }

    public NotificationTemplateLangDao getNotificationTemplateLangDao() {
        return notificationTemplateLangDao;
    }

    public ContentBillingPlatformDao getContentBillingPlatformDao() {
        return contentBillingPlatformDao;
    }

    public ClientDao getClientDao() {
        return clientDao;
    }

    public ContentTypeDao getContentTypeDao() {
        return contentTypeDao;
    }

    /**
     * Spelled getUserScannedImagesDao although the class is User_scannedImagesDao; callers must
     * use this getter name.
     */
    public User_scannedImagesDao getUserScannedImagesDao() {
        return userScannedImagesDao;
    }
}
