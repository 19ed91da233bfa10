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

import org.greenrobot.a.b.d;
import org.greenrobot.a.c_2;

/**
 * Holds one config and one DAO per entity and pairs each entity class with its DAO. The twenty
 * entries here must stay in step with the DAO lists in DaoMaster.
 */
public class DaoSession extends c_2 {

    private final org.greenrobot.a.c.a_2 userDaoConfig;
    private final org.greenrobot.a.c.a_2 statisticDaoConfig;
    private final org.greenrobot.a.c.a_2 organizerDaoConfig;
    private final org.greenrobot.a.c.a_2 deviceDaoConfig;
    private final org.greenrobot.a.c.a_2 userContentDaoConfig;
    private final org.greenrobot.a.c.a_2 eventDaoConfig;
    private final org.greenrobot.a.c.a_2 contentSubTypeDaoConfig;
    private final org.greenrobot.a.c.a_2 profileDaoConfig;
    private final org.greenrobot.a.c.a_2 locationDaoConfig;
    private final org.greenrobot.a.c.a_2 notificationDaoConfig;
    private final org.greenrobot.a.c.a_2 notificationTemplateDaoConfig;
    private final org.greenrobot.a.c.a_2 imageDaoConfig;
    private final org.greenrobot.a.c.a_2 roleDaoConfig;
    private final org.greenrobot.a.c.a_2 billingPlatformDaoConfig;
    private final org.greenrobot.a.c.a_2 contentDaoConfig;
    private final org.greenrobot.a.c.a_2 notificationTemplateLangDaoConfig;
    private final org.greenrobot.a.c.a_2 contentBillingPlatformDaoConfig;
    private final org.greenrobot.a.c.a_2 clientDaoConfig;
    private final org.greenrobot.a.c.a_2 contentTypeDaoConfig;

    /**
     * The field name drops the underscore in User_scannedImagesDao. The map lookup below uses the
     * class itself, and the getter is getUserScannedImagesDao.
     */
    private final org.greenrobot.a.c.a_2 userScannedImagesDaoConfig;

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
     * daoConfigMap must hold an entry for every DAO class used below. Map.get returns null for an
     * absent key, and the chained call then throws NullPointerException, so a session can't be
     * built from a partial map. The same type is applied to every config.
     */
    public DaoSession(org.greenrobot.a.a.a_2 db, d type, Map<Class<? extends org.greenrobot.a.a_2<?, ?>>, org.greenrobot.a.c.a_2>
            daoConfigMap) {
        super(db);

        // All twenty configs are prepared before any DAO is constructed, so each DAO below gets a
        // config that already has type applied.
        userDaoConfig = daoConfigMap.get(UserDao.class).a();
        userDaoConfig.a(type);

        statisticDaoConfig = daoConfigMap.get(StatisticDao.class).a();
        statisticDaoConfig.a(type);

        organizerDaoConfig = daoConfigMap.get(OrganizerDao.class).a();
        organizerDaoConfig.a(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).a();
        deviceDaoConfig.a(type);

        userContentDaoConfig = daoConfigMap.get(UserContentDao.class).a();
        userContentDaoConfig.a(type);

        eventDaoConfig = daoConfigMap.get(EventDao.class).a();
        eventDaoConfig.a(type);

        contentSubTypeDaoConfig = daoConfigMap.get(ContentSubTypeDao.class).a();
        contentSubTypeDaoConfig.a(type);

        profileDaoConfig = daoConfigMap.get(ProfileDao.class).a();
        profileDaoConfig.a(type);

        locationDaoConfig = daoConfigMap.get(LocationDao.class).a();
        locationDaoConfig.a(type);

        notificationDaoConfig = daoConfigMap.get(NotificationDao.class).a();
        notificationDaoConfig.a(type);

        notificationTemplateDaoConfig = daoConfigMap.get(NotificationTemplateDao.class).a();
        notificationTemplateDaoConfig.a(type);

        imageDaoConfig = daoConfigMap.get(ImageDao.class).a();
        imageDaoConfig.a(type);

        roleDaoConfig = daoConfigMap.get(RoleDao.class).a();
        roleDaoConfig.a(type);

        billingPlatformDaoConfig = daoConfigMap.get(BillingPlatformDao.class).a();
        billingPlatformDaoConfig.a(type);

        contentDaoConfig = daoConfigMap.get(ContentDao.class).a();
        contentDaoConfig.a(type);

        notificationTemplateLangDaoConfig = daoConfigMap.get(NotificationTemplateLangDao.class).a();
        notificationTemplateLangDaoConfig.a(type);

        contentBillingPlatformDaoConfig = daoConfigMap.get(ContentBillingPlatformDao.class).a();
        contentBillingPlatformDaoConfig.a(type);

        clientDaoConfig = daoConfigMap.get(ClientDao.class).a();
        clientDaoConfig.a(type);

        contentTypeDaoConfig = daoConfigMap.get(ContentTypeDao.class).a();
        contentTypeDaoConfig.a(type);

        userScannedImagesDaoConfig = daoConfigMap.get(User_scannedImagesDao.class).a();
        userScannedImagesDaoConfig.a(type);

        // Each DAO receives this while the constructor is still running. A DAO constructor that
        // calls a session getter sees null for any DAO created later in this list. For example,
        // UserDao is built first and would get null from getStatisticDao().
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

        a(User.class, userDao);
        a(Statistic.class, statisticDao);
        a(Organizer.class, organizerDao);
        a(Device.class, deviceDao);
        a(UserContent.class, userContentDao);
        a(Event.class, eventDao);
        a(ContentSubType.class, contentSubTypeDao);
        a(Profile.class, profileDao);
        a(Location.class, locationDao);
        a(Notification.class, notificationDao);
        a(NotificationTemplate.class, notificationTemplateDao);
        a(Image.class, imageDao);
        a(Role.class, roleDao);
        a(BillingPlatform.class, billingPlatformDao);
        a(Content.class, contentDao);
        a(NotificationTemplateLang.class, notificationTemplateLangDao);
        a(ContentBillingPlatform.class, contentBillingPlatformDao);
        a(Client.class, clientDao);
        a(ContentType.class, contentTypeDao);

        // Last of the twenty entity-to-DAO pairings. Each entity class is paired with the DAO
        // built for it above, and a new entity needs its own line here too.
        a(User_scannedImages.class, userScannedImagesDao);
    }

    /**
     * Works on the twenty config fields, not on the DAOs. A config added to the session must also
     * be listed here, or it is passed over.
     */
    public void clearDaoCaches() {
        userDaoConfig.c();
        statisticDaoConfig.c();
        organizerDaoConfig.c();
        deviceDaoConfig.c();
        userContentDaoConfig.c();
        eventDaoConfig.c();
        contentSubTypeDaoConfig.c();
        profileDaoConfig.c();
        locationDaoConfig.c();
        notificationDaoConfig.c();
        notificationTemplateDaoConfig.c();
        imageDaoConfig.c();
        roleDaoConfig.c();
        billingPlatformDaoConfig.c();
        contentDaoConfig.c();
        notificationTemplateLangDaoConfig.c();
        contentBillingPlatformDaoConfig.c();
        clientDaoConfig.c();
        contentTypeDaoConfig.c();
        userScannedImagesDaoConfig.c();
    }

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

    public User_scannedImagesDao getUserScannedImagesDao() {
        return userScannedImagesDao;
    }
}
