/*
 * Stores twenty domain types in a local greenDAO SQLite database and reports changes to them on
 * the default EventBus. getInstance hands out one shared InitializingRepository. On first use,
 * getDao and the typed getters call initDaos, which opens the database through getDaoMaster,
 * starts one session and registers a DaoRepository per domain class in daoMap. getDao, the generic
 * write methods, the dump methods and the cache loops all read that map. The post*Event methods
 * and deleteFromServer pick a branch with instanceof chains and use no repository. deleteDatabase
 * drops the tables, closes and deletes the file, and nulls daoSession and daoMaster, so the next
 * access rebuilds everything.
 */
package de.velmevel.app.context.persistence;

import android.content.Context;
import android.database.Cursor;

import de.velmevel.property.PropertyChangeTracker;
import de.velmevel.app.context.persistence.impl.DaoRepository;
import de.velmevel.app.context.persistence.impl.InitializingRepository;
import de.velmevel.logging.Logger;
import de.velmevel.app.BaseApplication;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.dao.BillingPlatformDao;
import de.velmevel.plakaat.dao.ClientDao;
import de.velmevel.plakaat.dao.ContentBillingPlatformDao;
import de.velmevel.plakaat.dao.ContentDao;
import de.velmevel.plakaat.dao.ContentSubTypeDao;
import de.velmevel.plakaat.dao.ContentTypeDao;
import de.velmevel.plakaat.dao.DaoMaster;
import de.velmevel.plakaat.dao.DaoSession;
import de.velmevel.plakaat.dao.DeviceDao;
import de.velmevel.plakaat.dao.EventDao;
import de.velmevel.plakaat.dao.ImageDao;
import de.velmevel.plakaat.dao.LocationDao;
import de.velmevel.plakaat.dao.NotificationDao;
import de.velmevel.plakaat.dao.NotificationTemplateDao;
import de.velmevel.plakaat.dao.NotificationTemplateLangDao;
import de.velmevel.plakaat.dao.OrganizerDao;
import de.velmevel.plakaat.dao.ProfileDao;
import de.velmevel.plakaat.dao.RoleDao;
import de.velmevel.plakaat.dao.StatisticDao;
import de.velmevel.plakaat.dao.UserContentDao;
import de.velmevel.plakaat.dao.UserDao;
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
import de.velmevel.plakaat.net.model.ModelFactoryBillingPlatform;
import de.velmevel.plakaat.net.model.ModelFactoryClient;
import de.velmevel.plakaat.net.model.ModelFactoryContent;
import de.velmevel.plakaat.net.model.ModelFactoryContentBillingPlatform;
import de.velmevel.plakaat.net.model.ModelFactoryContentSubType;
import de.velmevel.plakaat.net.model.ModelFactoryContentType;
import de.velmevel.plakaat.net.model.ModelFactoryDevice;
import de.velmevel.plakaat.net.model.ModelFactoryEvent;
import de.velmevel.plakaat.net.model.ModelFactoryImage;
import de.velmevel.plakaat.net.model.ModelFactoryLocation;
import de.velmevel.plakaat.net.model.ModelFactoryNotification;
import de.velmevel.plakaat.net.model.ModelFactoryNotificationTemplate;
import de.velmevel.plakaat.net.model.ModelFactoryNotificationTemplateLang;
import de.velmevel.plakaat.net.model.ModelFactoryOrganizer;
import de.velmevel.plakaat.net.model.ModelFactoryProfile;
import de.velmevel.plakaat.net.model.ModelFactoryRole;
import de.velmevel.plakaat.net.model.ModelFactoryStatistic;
import de.velmevel.plakaat.net.model.ModelFactoryUser;
import de.velmevel.plakaat.net.model.ModelFactoryUserContent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.database.Database;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Central access to the greenDAO repositories, keyed by domain class. It also posts inserted,
 * updated and deleted events on the default EventBus and deletes the whole local database. The
 * repositories exist only after initDaos has run. The typed getters, getDao (and so insertNew,
 * update, delete, deleteAll and runInTransaction) and dumpDatabase trigger it.
 */
public class DaoManager {

  /**
   * For all events which have a 'content'
   */
  public static interface ContentHolder{
      /**
       * Implemented by the three Content events, each returning its domain object, so one
       * subscriber can accept inserted, updated and deleted Content through a single interface
       * type.
       */
      public Content getContent();
  }

  /**
   * For all events which have a 'image'
   */
  public static interface ImageHolder{
    /**
     * Implemented by the Image inserted, updated and deleted events; the returned object is the
     * event's domain, not a copy.
     */
    public Image getImage();
  }

  /**
   * For all events which have a 'notification'
   */
  public static interface NotificationHolder {
    /**
     * Implemented by the three Notification events so a subscriber can react to any kind of
     * Notification change without knowing which one happened.
     */
    public Notification getNotification();
  }

  /**
   * For all events which have a 'userContent'
   */
  public static interface UserContentHolder {
    /**
     * Implemented by the UserContent inserted, updated and deleted events; each returns the same
     * reference that getDomain returns.
     */
    public UserContent getUserContent();
  }

  /**
   * Package-private kind of change stored in every DomainEvent; within this class only toString
   * reads it, and subscribers tell the kinds apart by event class.
   */
  enum ChangeType {
    Inserted, Updated, Deleted;
  }
  
  /**
   * Base of every posted change event: the changed object paired with its kind of change, both
   * final. Each concrete subclass fixes the domain type and the change kind, so EventBus
   * subscribers select events by class.
   */
  public static abstract class DomainEvent<T> {
    /**
     * Stored as given; the post methods return early on null, so events they create always carry a
     * non-null domain.
     */
    protected final T domain;
    protected final ChangeType changeType;
    
    /**
     * Neither argument is checked for null; the three abstract subclasses below each pass their
     * own fixed ChangeType.
     */
    public DomainEvent(T domain, ChangeType changeType) {
      super();
      this.domain = domain;
      this.changeType = changeType;
    }
    
    /**
     * Returns the very object that was posted, not a copy, so a subscriber that modifies it
     * modifies the caller's object too.
     */
    public T getDomain() {
      return domain;
    }
    
    @Override
    public String toString() {
      // A null domain can only come from building an event directly; the event's own Object
      // identity string is then used in place of the domain text.
      if(domain == null) {
        return getClass().getSimpleName() + ": " + changeType + "_" + super.toString();
      }
      // For example, an inserted User gives "UserInsertedEvent: Inserted_" followed by that User's
      // toString, because getClass names the concrete subclass.
      return getClass().getSimpleName() + ": " + changeType + "_" + domain.toString();
    }
  }
      
  /**
   * Fixes the change kind to Inserted; the constructor is protected, so only subclasses such as
   * the per-type events below create instances.
   */
  public static abstract class InsertedEvent<T> extends DaoManager.DomainEvent<T> {
    protected InsertedEvent(T domain) {
      super(domain, DaoManager.ChangeType.Inserted);
    }
  }
        
  /**
   * Fixes the change kind to Deleted; the carried object is whatever the caller still holds after
   * its row was removed.
   */
  public static abstract class DeletedEvent<T> extends DaoManager.DomainEvent<T> {
    protected DeletedEvent(T domain) {
      super(domain, DaoManager.ChangeType.Deleted);
    }
  }
    
  /**
   * Fixes the change kind to Updated and adds the map of changed properties built by
   * postUpdatedEvent.
   */
  public static abstract class UpdatedEvent<T> extends DaoManager.DomainEvent<T> {
    /**
     * Property name to the value read from the domain's change tracker; the reference is kept as
     * passed, and postUpdatedEvent builds a fresh map for each post.
     */
    final HashMap<String, ?> changedProperties;
    protected UpdatedEvent(T domain, HashMap<String, ?> changedProperties) {
      super(domain, DaoManager.ChangeType.Updated);
      this.changedProperties = changedProperties;
    }
    /**
     * Returns the stored map itself, so a subscriber that alters it alters what later subscribers
     * of the same event object see.
     */
    public HashMap<String, ?> getChangedProperties() {
      return this.changedProperties;
    }
  }
    
  // delete UserScannedImages
  public static class UserScannedImagesDeletedEvent extends DaoManager.DeletedEvent<User_scannedImages> {
    /**
     * Event for the join type User_scannedImages, whose repository uses Void as its key type.
     */
    public UserScannedImagesDeletedEvent(User_scannedImages domain) {
      super(domain);
    }
  }
    
  // update UserScannedImages with changed properties
  public static class UserScannedImagesUpdatedEvent extends DaoManager.UpdatedEvent<User_scannedImages> {
    /**
     * The map holds only the names the tracker reported as changed, with their values at posting
     * time.
     */
    public UserScannedImagesUpdatedEvent(User_scannedImages domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
  }
    
  // insert UserScannedImages
  public static class UserScannedImagesInsertedEvent extends DaoManager.InsertedEvent<User_scannedImages> {
    public UserScannedImagesInsertedEvent(User_scannedImages domain) {
      super(domain);
    }
  }
    
  // delete Statistic
  public static class StatisticDeletedEvent extends DaoManager.DeletedEvent<Statistic> {
    public StatisticDeletedEvent(Statistic domain) {
      super(domain);
    }
  }
    
  // update Statistic with changed properties
  public static class StatisticUpdatedEvent extends DaoManager.UpdatedEvent<Statistic> {
    public StatisticUpdatedEvent(Statistic domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
  }
    
  // insert Statistic
  public static class StatisticInsertedEvent extends DaoManager.InsertedEvent<Statistic> {
    public StatisticInsertedEvent(Statistic domain) {
      super(domain);
    }
  }
    
  // delete User
  public static class UserDeletedEvent extends DaoManager.DeletedEvent<User> {
    public UserDeletedEvent(User domain) {
      super(domain);
    }
  }
    
  // update User with changed properties
  public static class UserUpdatedEvent extends DaoManager.UpdatedEvent<User> {
    public UserUpdatedEvent(User domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
  }
    
  // insert User
  public static class UserInsertedEvent extends DaoManager.InsertedEvent<User> {
    public UserInsertedEvent(User domain) {
      super(domain);
    }
  }
    
  // delete Organizer
  public static class OrganizerDeletedEvent extends DaoManager.DeletedEvent<Organizer> {
    public OrganizerDeletedEvent(Organizer domain) {
      super(domain);
    }
  }
    
  // update Organizer with changed properties
  public static class OrganizerUpdatedEvent extends DaoManager.UpdatedEvent<Organizer> {
    public OrganizerUpdatedEvent(Organizer domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
  }
    
  // insert Organizer
  public static class OrganizerInsertedEvent extends DaoManager.InsertedEvent<Organizer> {
    public OrganizerInsertedEvent(Organizer domain) {
      super(domain);
    }
  }
    
  // delete Device
  public static class DeviceDeletedEvent extends DaoManager.DeletedEvent<Device> {
    public DeviceDeletedEvent(Device domain) {
      super(domain);
    }
  }
    
  // update Device with changed properties
  public static class DeviceUpdatedEvent extends DaoManager.UpdatedEvent<Device> {
    public DeviceUpdatedEvent(Device domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
  }
    
  // insert Device
  public static class DeviceInsertedEvent extends DaoManager.InsertedEvent<Device> {
    public DeviceInsertedEvent(Device domain) {
      super(domain);
    }
  }
    
  // delete UserContent
  public static class UserContentDeletedEvent extends DaoManager.DeletedEvent<UserContent> implements UserContentHolder {
    public UserContentDeletedEvent(UserContent domain) {
      super(domain);
    }
    @Override
    public UserContent getUserContent() {
      // Same reference as getDomain, exposed through UserContentHolder so holder-based subscribers
      // also receive deletions.
      return super.getDomain();
    }
  }
    
  // update UserContent with changed properties
  public static class UserContentUpdatedEvent extends DaoManager.UpdatedEvent<UserContent> implements UserContentHolder {
    public UserContentUpdatedEvent(UserContent domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
    @Override
    public UserContent getUserContent() {
      return super.getDomain();
    }
  }
    
  // insert UserContent
  public static class UserContentInsertedEvent extends DaoManager.InsertedEvent<UserContent> implements UserContentHolder {
    public UserContentInsertedEvent(UserContent domain) {
      super(domain);
    }
    @Override
    public UserContent getUserContent() {
      return super.getDomain();
    }
  }
    
  // delete Event
  public static class EventDeletedEvent extends DaoManager.DeletedEvent<Event> {
    public EventDeletedEvent(Event domain) {
      super(domain);
    }
  }
    
  // update Event with changed properties
  public static class EventUpdatedEvent extends DaoManager.UpdatedEvent<Event> {
    public EventUpdatedEvent(Event domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
  }
    
  // insert Event
  public static class EventInsertedEvent extends DaoManager.InsertedEvent<Event> {
    public EventInsertedEvent(Event domain) {
      super(domain);
    }
  }
    
  // delete ContentSubType
  public static class ContentSubTypeDeletedEvent extends DaoManager.DeletedEvent<ContentSubType> {
    public ContentSubTypeDeletedEvent(ContentSubType domain) {
      super(domain);
    }
  }
    
  // update ContentSubType with changed properties
  public static class ContentSubTypeUpdatedEvent extends DaoManager.UpdatedEvent<ContentSubType> {
    public ContentSubTypeUpdatedEvent(ContentSubType domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
  }
    
  // insert ContentSubType
  public static class ContentSubTypeInsertedEvent extends DaoManager.InsertedEvent<ContentSubType> {
    public ContentSubTypeInsertedEvent(ContentSubType domain) {
      super(domain);
    }
  }
    
  // delete Profile
  public static class ProfileDeletedEvent extends DaoManager.DeletedEvent<Profile> {
    public ProfileDeletedEvent(Profile domain) {
      super(domain);
    }
  }
    
  // update Profile with changed properties
  public static class ProfileUpdatedEvent extends DaoManager.UpdatedEvent<Profile> {
    public ProfileUpdatedEvent(Profile domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
  }
    
  // insert Profile
  public static class ProfileInsertedEvent extends DaoManager.InsertedEvent<Profile> {
    public ProfileInsertedEvent(Profile domain) {
      super(domain);
    }
  }
    
  // delete Location
  public static class LocationDeletedEvent extends DaoManager.DeletedEvent<Location> {
    public LocationDeletedEvent(Location domain) {
      super(domain);
    }
  }
    
  // update Location with changed properties
  public static class LocationUpdatedEvent extends DaoManager.UpdatedEvent<Location> {
    public LocationUpdatedEvent(Location domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
  }
    
  // insert Location
  public static class LocationInsertedEvent extends DaoManager.InsertedEvent<Location> {
    public LocationInsertedEvent(Location domain) {
      super(domain);
    }
  }
    
  // delete Notification
  public static class NotificationDeletedEvent extends DaoManager.DeletedEvent<Notification> implements NotificationHolder{
    public NotificationDeletedEvent(Notification domain) {
      super(domain);
    }
    @Override
    public Notification getNotification() {
        // Returns the deleted Notification as stored in the event, typed for NotificationHolder
        // subscribers.
        return super.getDomain();
    }
  }
    
  // update Notification with changed properties
  public static class NotificationUpdatedEvent extends DaoManager.UpdatedEvent<Notification> implements NotificationHolder {
    public NotificationUpdatedEvent(Notification domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
    @Override
    public Notification getNotification() {
      return super.getDomain();
    }
  }
    
  // insert Notification
  public static class NotificationInsertedEvent extends DaoManager.InsertedEvent<Notification>  implements NotificationHolder{
    public NotificationInsertedEvent(Notification domain) {
      super(domain);
    }
    @Override
    public Notification getNotification() {
        return super.getDomain();
    }
  }
    
  // delete NotificationTemplate
  public static class NotificationTemplateDeletedEvent extends DaoManager.DeletedEvent<NotificationTemplate> {
    public NotificationTemplateDeletedEvent(NotificationTemplate domain) {
      super(domain);
    }
  }
    
  // update NotificationTemplate with changed properties
  public static class NotificationTemplateUpdatedEvent extends DaoManager.UpdatedEvent<NotificationTemplate> {
    public NotificationTemplateUpdatedEvent(NotificationTemplate domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
  }
    
  // insert NotificationTemplate
  public static class NotificationTemplateInsertedEvent extends DaoManager.InsertedEvent<NotificationTemplate> {
    public NotificationTemplateInsertedEvent(NotificationTemplate domain) {
      super(domain);
    }
  }
    
  // delete Image
  public static class ImageDeletedEvent extends DaoManager.DeletedEvent<Image> implements ImageHolder {
    public ImageDeletedEvent(Image domain) {
      super(domain);
    }
    @Override
    public Image getImage() {
        // Returns the event's Image; the instanceof dispatch in postDeletedEvent guarantees it is
        // an Image when posted from there.
        return super.getDomain();
    }
  }
    
  // update Image with changed properties
  public static class ImageUpdatedEvent extends DaoManager.UpdatedEvent<Image> implements ImageHolder {
    public ImageUpdatedEvent(Image domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
    @Override
    public Image getImage() {
        return super.getDomain();
    }
  }
    
  // insert Image
  public static class ImageInsertedEvent extends DaoManager.InsertedEvent<Image> implements ImageHolder {
    public ImageInsertedEvent(Image domain) {
      super(domain);
    }
    @Override
    public Image getImage() {
        return super.getDomain();
    }
  }
    
  // delete Role
  public static class RoleDeletedEvent extends DaoManager.DeletedEvent<Role> {
    public RoleDeletedEvent(Role domain) {
      super(domain);
    }
  }
    
  // update Role with changed properties
  public static class RoleUpdatedEvent extends DaoManager.UpdatedEvent<Role> {
    public RoleUpdatedEvent(Role domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
  }
    
  // insert Role
  public static class RoleInsertedEvent extends DaoManager.InsertedEvent<Role> {
    public RoleInsertedEvent(Role domain) {
      super(domain);
    }
  }
    
  // delete BillingPlatform
  public static class BillingPlatformDeletedEvent extends DaoManager.DeletedEvent<BillingPlatform> {
    public BillingPlatformDeletedEvent(BillingPlatform domain) {
      super(domain);
    }
  }
    
  // update BillingPlatform with changed properties
  public static class BillingPlatformUpdatedEvent extends DaoManager.UpdatedEvent<BillingPlatform> {
    public BillingPlatformUpdatedEvent(BillingPlatform domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
  }
    
  // insert BillingPlatform
  public static class BillingPlatformInsertedEvent extends DaoManager.InsertedEvent<BillingPlatform> {
    public BillingPlatformInsertedEvent(BillingPlatform domain) {
      super(domain);
    }
  }
    
  // delete Content
  public static class ContentDeletedEvent extends DaoManager.DeletedEvent<Content> implements ContentHolder{
    public ContentDeletedEvent(Content domain) {
      super(domain);
    }
    @Override
    public Content getContent() {
        // Same object as getDomain, returned under the Content type for ContentHolder subscribers.
        return super.getDomain();
    }

  }
    
  // update Content with changed properties
  public static class ContentUpdatedEvent extends DaoManager.UpdatedEvent<Content> implements ContentHolder{
    public ContentUpdatedEvent(Content domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
    @Override
    public Content getContent() {
        return super.getDomain();
    }
  }
    
  // insert Content
  public static class ContentInsertedEvent extends DaoManager.InsertedEvent<Content> implements ContentHolder{
    public ContentInsertedEvent(Content domain) {
      super(domain);
    }
    @Override
    public Content getContent() {
        return super.getDomain();
    }
  }
    
  // delete NotificationTemplateLang
  public static class NotificationTemplateLangDeletedEvent extends DaoManager.DeletedEvent<NotificationTemplateLang> {
    public NotificationTemplateLangDeletedEvent(NotificationTemplateLang domain) {
      super(domain);
    }
  }
    
  // update NotificationTemplateLang with changed properties
  public static class NotificationTemplateLangUpdatedEvent extends DaoManager.UpdatedEvent<NotificationTemplateLang> {
    public NotificationTemplateLangUpdatedEvent(NotificationTemplateLang domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
  }
    
  // insert NotificationTemplateLang
  public static class NotificationTemplateLangInsertedEvent extends DaoManager.InsertedEvent<NotificationTemplateLang> {
    public NotificationTemplateLangInsertedEvent(NotificationTemplateLang domain) {
      super(domain);
    }
  }
    
  // delete ContentBillingPlatform
  public static class ContentBillingPlatformDeletedEvent extends DaoManager.DeletedEvent<ContentBillingPlatform> {
    public ContentBillingPlatformDeletedEvent(ContentBillingPlatform domain) {
      super(domain);
    }
  }
    
  // update ContentBillingPlatform with changed properties
  public static class ContentBillingPlatformUpdatedEvent extends DaoManager.UpdatedEvent<ContentBillingPlatform> {
    public ContentBillingPlatformUpdatedEvent(ContentBillingPlatform domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
  }
    
  // insert ContentBillingPlatform
  public static class ContentBillingPlatformInsertedEvent extends DaoManager.InsertedEvent<ContentBillingPlatform> {
    public ContentBillingPlatformInsertedEvent(ContentBillingPlatform domain) {
      super(domain);
    }
  }
    
  // delete Client
  public static class ClientDeletedEvent extends DaoManager.DeletedEvent<Client> {
    public ClientDeletedEvent(Client domain) {
      super(domain);
    }
  }
    
  // update Client with changed properties
  public static class ClientUpdatedEvent extends DaoManager.UpdatedEvent<Client> {
    public ClientUpdatedEvent(Client domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
  }
    
  // insert Client
  public static class ClientInsertedEvent extends DaoManager.InsertedEvent<Client> {
    public ClientInsertedEvent(Client domain) {
      super(domain);
    }
  }
    
  // delete ContentType
  public static class ContentTypeDeletedEvent extends DaoManager.DeletedEvent<ContentType> {
    public ContentTypeDeletedEvent(ContentType domain) {
      super(domain);
    }
  }
    
  // update ContentType with changed properties
  public static class ContentTypeUpdatedEvent extends DaoManager.UpdatedEvent<ContentType> {
    public ContentTypeUpdatedEvent(ContentType domain, HashMap<String, ?> changedProperties) {
      super(domain, changedProperties);
    }
  }
    
  // insert ContentType
  public static class ContentTypeInsertedEvent extends DaoManager.InsertedEvent<ContentType> {
    public ContentTypeInsertedEvent(ContentType domain) {
      super(domain);
    }
  }
    
  /**
   * The logger is obtained for the runtime class, which is InitializingRepository when the object
   * comes from getInstance.
   */
  protected final Logger logger = Logger.getLogger(getClass());
  /**
   * Null means no repositories exist yet. getDao, dumpDatabase and every typed getter test it and
   * call initDaos, and deleteDatabase sets it back to null.
   */
  protected DaoSession daoSession;
  /**
   * Shared object created by getInstance; no method here resets it, so deleteDatabase keeps the
   * same manager and only rebuilds its database state.
   */
  protected static InitializingRepository instance;
  /**
   * Opened under this object's monitor by getDaoMaster; deleteDatabase closes its database and
   * nulls it.
   */
  protected DaoMaster daoMaster;
  /**
   * Each typed field holds the same repository that initDaos registers in daoMap under the domain
   * class; the typed getters return the field, while getDao reads the map.
   */
  protected EntityRepository<User, Long> userDao;
  /**
   * Unlike the other repositories, which use Long keys, this one uses Void as its key type.
   */
  protected EntityRepository<User_scannedImages, Void> userScannedImagesDao;
  protected EntityRepository<Statistic, Long> statisticDao;
  protected EntityRepository<Organizer, Long> organizerDao;
  protected EntityRepository<Device, Long> deviceDao;
  protected EntityRepository<UserContent, Long> userContentDao;
  protected EntityRepository<Event, Long> eventDao;
  protected EntityRepository<ContentSubType, Long> contentSubTypeDao;
  protected EntityRepository<Profile, Long> profileDao;
  protected EntityRepository<Location, Long> locationDao;
  protected EntityRepository<Notification, Long> notificationDao;
  protected EntityRepository<NotificationTemplate, Long> notificationTemplateDao;
  protected EntityRepository<Image, Long> imageDao;
  protected EntityRepository<Role, Long> roleDao;
  protected EntityRepository<BillingPlatform, Long> billingPlatformDao;
  protected EntityRepository<Content, Long> contentDao;
  protected EntityRepository<NotificationTemplateLang, Long> notificationTemplateLangDao;
  protected EntityRepository<ContentBillingPlatform, Long> contentBillingPlatformDao;
  protected EntityRepository<Client, Long> clientDao;
  protected EntityRepository<ContentType, Long> contentTypeDao;

  /** holds the daos by domain class */
  protected final Map<Class<?>, EntityRepository<?, ?>> daoMap = new HashMap<Class<?>, EntityRepository<?, ?>>();
  
  /**
   * Protected, so instances come from getInstance, which creates the InitializingRepository
   * subclass, or from other subclasses.
   */
  protected DaoManager() {
    super();
  }
  
  /**
   * Creating the instance opens no database; that happens on the first repository access through
   * initDaos.
   */
  public static DaoManager getInstance() {
    if(instance == null) {
      instance = new InitializingRepository();
    }
    return instance;
  }
  
  /**
   * Logs every table of every registered repository row by row, with columns as stored, through a
   * raw SELECT * per table. Tables appear in HashMap iteration order, which is unspecified.
   */
  public void dumpDatabase() {
    logger.info("####START dump DB");
    // Without this, daoMap would still be empty before the first access and the loop below would
    // log nothing.
    if(daoSession == null) {
        initDaos();
    }
    
   EntityRepository<?, ?> dao;
   
    for(EntityRepository<?, ?> repository : daoMap.values() ) {
      dao = repository;
      // Table names come from the repositories themselves, so the statement only ever reads tables
      // the session knows.
      String sql = "SELECT * FROM " + dao.getTableName();
      // Offset 0 with Integer.MAX_VALUE as count lists every row of the table.
      logger.info("####START dump dao " + dao.getEntityName() + "\n" + dumpCursor(sql, 0, Integer.MAX_VALUE));
    }

    logger.info("####END dump DB");
  }
    
  /**
   * Lookup is by exact class, so an instance of a subclass of a registered domain class is not
   * found. Throws UnsupportedTypeException for any unregistered class. Before the first initDaos
   * and after deleteDatabase it initializes first, like the typed getters. The key type K is not
   * checked by the cast, so a wrong K only fails where a key is actually used.
   */
  @SuppressWarnings("unchecked")
  public <T, K> EntityRepository<T, K> getDao(final Class<T> kls) {
    if(daoSession == null) {
      initDaos();
    }
    // Keyed by the exact class given; insertNew, update, delete and updateWithNewPk pass
    // domain.getClass(), so the runtime class decides.
    EntityRepository<?, ?> dao = daoMap.get(kls);
    if(dao == null) {
      throw new UnsupportedTypeException("No DAO registered for " + kls);
    }
    return (EntityRepository<T, K>) dao;
  }
  
  /**
   * Lists the rows of a raw query as text, starting at offset and printing at most count rows,
   * each column read with getString. If moveToPosition fails, because the result is empty or the
   * offset is at or past the row count, the cursor is closed, the failure is logged at fatal level
   * and an empty buffer is returned. Example: with 5 rows, offset 3 and count 10, positions 3 and
   * 4 are printed.
   */
  protected StringBuffer dumpCursor(String sql, int offset, int count) {
    StringBuffer sb = new StringBuffer();
    // initDaos returns the open session unchanged when one exists, so this does not rebuild the
    // repositories; the empty argument array suits a query without placeholders.
    Cursor curs = initDaos().getDatabase().rawQuery(sql, new String[0]);
    // cur and curs both refer to the one cursor opened above; the code uses the two names
    // interchangeably.
    Cursor cur;
    if(curs.moveToPosition(offset)) {
      cur = curs;
    }
    else {
      curs.close();
      logger.fatal("!moveToPosition offset: " + offset);
      return sb;
    }
      
    // Held as long and decremented before each further row is read.
    long limit = count;
    String[] names = new String[cur.getColumnCount()];
    int i;
    for(i = 0; i < names.length; ++i) {
      names[i] = cur.getColumnName(i);
    }
    
    // The total is the size of the whole result, not the number of rows printed: offset 3 on 5
    // rows still reports total 5.
    sb.append("total: ").append(curs.getCount()).append("\n");
    // The row at offset is printed before the limit is checked. Because limit is decremented
    // first, count 2 prints two rows, while count 0 makes limit -1, which never reaches 0, so
    // every row from offset on is printed.
    do {
      sb.append("\tposition: ").append(curs.getPosition()).append("\n");
      i = 0;
      for(String name : names) {
        // Column index i restarts at 0 for each row and follows the order of names read above.
        sb.append("\t\t ").append(name).append(": ").append(cur.getString(i++)).append("\n");
      }
    } while(--limit != 0 && curs.moveToNext());
    
    // Closed after the last row is appended, on the normal path just as on the early return above.
    curs.close();
    
    return sb;
  }

  /**
   * Logs every object the repository loads, using each object's toString, between start and end
   * markers that include the row count. Unlike dumpDatabase it does not call initDaos, so the
   * caller passes a repository obtained from a getter; null is ignored.
   */
  public void dumpDao(EntityRepository<?, ?> dao) {
    if(dao == null) {
      return;
    }
    // loadAll reads the whole table into one list before anything is logged, so a large table is
    // held in memory at once.
    List<?> list = dao.loadAll();
    logger.info("####START dump dao: " + dao.getEntityName() + "(" + list.size() +")");
    for(Object o : list) {
      logger.info("\t" + o);
    }
    logger.info("####END dump dao: " + dao.getEntityName());
  }
  
  /**
   * The class only selects which repository runs the runnable. An unregistered class throws
   * UnsupportedTypeException from getDao before the runnable runs.
   */
  public <T> void runInTransaction(final Class<T> kls, Runnable runnable) {
    EntityRepository<T, ?> dao = this.getDao(kls);
    dao.runInTransaction(runnable);
  }
  
  /**
   * Looks up the repository for kls once and deletes the objects one at a time in list order. This
   * method opens no transaction itself and posts no DeletedEvent; postDeletedEvent is a separate
   * call per object. An empty list still initializes the repositories, and a null list throws
   * NullPointerException at the loop.
   */
  public <T> void deleteAll(Class<T> kls, List<T> list) {
    if(logger.debugOn) {
      // Guarded so the whole list is turned into a string only when debug logging is on.
      logger.debug("deleteAll: " + kls + " domains: " + list);
    }
    EntityRepository<T, ?> dao = getDao(kls);
    for(T o : list) {
      dao.delete(o);
    }
  }
  
  @SuppressWarnings({"unchecked", "rawtypes"})
  public <T> void insertNew(T domain) {
    if(logger.debugOn) {
      logger.debug("insertNew: " + domain);
    }
    // Raw type, because the repository is chosen by runtime class and the compiler cannot tie T to
    // it; the SuppressWarnings above covers the unchecked insert.
    EntityRepository dao = getDao(domain.getClass());
    dao.insert(domain);
  }
  
  @SuppressWarnings({"unchecked", "rawtypes"})
  public <T, K> void updateWithNewPk(K oldPk, String propSK, Object sk,
      T domain) {
    if(logger.debugOn) {
      logger.debug("updateWithNewPkAndSk: oldPk: " + oldPk + " whereColName: " + propSK + " whereColValue: " + sk + " domain: " + domain);
    }
    
    EntityRepository dao = getDao(domain.getClass());
    dao.updatePrimaryKey(oldPk, propSK, sk, domain);
  }
  
  /**
   * Get the DaoMaster. It is created lazily together with all tables; on a schema upgrade
   * all tables are dropped and created again.
   * After deleteDatabase the daoMaster is null until it is requested again.
   */
  protected DaoMaster getDaoMaster() {
    // Uses the same monitor as deleteDatabase, so the database is not reopened while it is being
    // torn down, and two callers cannot open two databases at once.
    synchronized (this) {
    
      if (daoMaster == null) {
        Context c = BaseApplication.getAppContext();
          // The file name ties this database to the one deleteDatabase removes.
          Database db = new DaoMaster.DatabaseOpenHelper(c, "plakaat", null) {
              @Override
              public void onUpgrade(Database db, int oldVersion, int newVersion) {
                  if (logger.infoOn) logger.info("onUpgrade: Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
                  // true means DROP TABLE IF EXISTS, so a table absent from the old schema does
                  // not make the upgrade fail.
                  DaoMaster.dropAllTables(db, true);
                  onCreate(db);
              }
          }.getWritableDb();
        
        // With ifNotExists true, only tables missing from the file are created; existing tables
        // and their rows are left as they are.
        DaoMaster.createAllTables(db, true);
        // Wraps the writable database; initDaos creates its session from this DaoMaster.
        daoMaster = new DaoMaster(db);
      }
    }
  
    return daoMaster;
  }
    
  @SuppressWarnings({"unchecked", "rawtypes"})
  public <T> void delete(T domain) {
    if(logger.debugOn) {
      logger.debug("delete: " + domain);
    }
    
    EntityRepository dao = getDao(domain.getClass());
    dao.delete(domain);
  }
  
  /**
   * Builds the repositories once per session. daoSession is set first; then each greenDAO DAO of
   * that session is wrapped in a DaoRepository, stored in its typed field and registered in daoMap
   * under its domain class, twenty in all. Later calls return the open session unchanged. Because
   * daoSession is assigned before the map is filled, an exception partway leaves a non-null
   * session with only some classes registered, and later calls do not try again.
   */
  protected DaoSession initDaos() {
    if(daoSession == null) {
      // The first call reaches getDaoMaster, which opens the database file and creates missing
      // tables, so the first repository access pays for opening the database.
      daoSession = getDaoMaster().newSession();
      userDao = new DaoRepository<>(daoSession.getUserDao());
      // To add a domain type, add a field and a registration here, a typed getter, three event
      // classes, a branch in each post method and in deleteFromServer, and a drop in
      // deleteDatabase.
      daoMap.put(User.class, userDao);
      userScannedImagesDao = new DaoRepository<>(daoSession.getUserScannedImagesDao());
      daoMap.put(User_scannedImages.class, userScannedImagesDao);
      statisticDao = new DaoRepository<>(daoSession.getStatisticDao());
      daoMap.put(Statistic.class, statisticDao);
      organizerDao = new DaoRepository<>(daoSession.getOrganizerDao());
      daoMap.put(Organizer.class, organizerDao);
      deviceDao = new DaoRepository<>(daoSession.getDeviceDao());
      daoMap.put(Device.class, deviceDao);
      userContentDao = new DaoRepository<>(daoSession.getUserContentDao());
      daoMap.put(UserContent.class, userContentDao);
      eventDao = new DaoRepository<>(daoSession.getEventDao());
      daoMap.put(Event.class, eventDao);
      contentSubTypeDao = new DaoRepository<>(daoSession.getContentSubTypeDao());
      daoMap.put(ContentSubType.class, contentSubTypeDao);
      profileDao = new DaoRepository<>(daoSession.getProfileDao());
      daoMap.put(Profile.class, profileDao);
      locationDao = new DaoRepository<>(daoSession.getLocationDao());
      daoMap.put(Location.class, locationDao);
      notificationDao = new DaoRepository<>(daoSession.getNotificationDao());
      daoMap.put(Notification.class, notificationDao);
      notificationTemplateDao = new DaoRepository<>(daoSession.getNotificationTemplateDao());
      daoMap.put(NotificationTemplate.class, notificationTemplateDao);
      imageDao = new DaoRepository<>(daoSession.getImageDao());
      daoMap.put(Image.class, imageDao);
      roleDao = new DaoRepository<>(daoSession.getRoleDao());
      daoMap.put(Role.class, roleDao);
      billingPlatformDao = new DaoRepository<>(daoSession.getBillingPlatformDao());
      daoMap.put(BillingPlatform.class, billingPlatformDao);
      contentDao = new DaoRepository<>(daoSession.getContentDao());
      daoMap.put(Content.class, contentDao);
      notificationTemplateLangDao = new DaoRepository<>(daoSession.getNotificationTemplateLangDao());
      daoMap.put(NotificationTemplateLang.class, notificationTemplateLangDao);
      contentBillingPlatformDao = new DaoRepository<>(daoSession.getContentBillingPlatformDao());
      daoMap.put(ContentBillingPlatform.class, contentBillingPlatformDao);
      clientDao = new DaoRepository<>(daoSession.getClientDao());
      daoMap.put(Client.class, clientDao);
      contentTypeDao = new DaoRepository<>(daoSession.getContentTypeDao());
      daoMap.put(ContentType.class, contentTypeDao);
    }
    return daoSession;
  }

  
  @SuppressWarnings({"unchecked", "rawtypes"})
  public <T> void update(T domain) {
    if(logger.debugOn) {
      logger.debug("update: " + domain);
    }
    
    EntityRepository dao = getDao(domain.getClass());
    dao.update(domain);
  }
  
  /**
   * Returns the typed field set by initDaos. After deleteDatabase the field still holds the old
   * repository, but daoSession is null, so this call rebuilds the repositories before returning.
   */
  public EntityRepository<User, Long> getUserDao() {
    if(daoSession == null) {
      initDaos();
    }
    return userDao;
  }
  
  /**
   * Creates the matching InsertedEvent for the domain and posts it to the default EventBus.
   * Nothing is posted for null.
   * 
   * @param domain the inserted domain object
   */
  public <T> void postInsertedEvent(T domain) {
    // The first instanceof that matches chooses the event class. If none matches,
    // IllegalArgumentException is thrown and nothing is posted. Unlike getDao, an instance of a
    // subclass of a domain type matches here.
    if (domain != null){
      if (domain instanceof User) {  
        // EventBus.getDefault is the process-wide bus, so only subscribers registered on that bus
        // receive these events.
        EventBus.getDefault().post(new UserInsertedEvent((User)domain));
      }
      else 
      if (domain instanceof User_scannedImages) {  
        EventBus.getDefault().post(new UserScannedImagesInsertedEvent((User_scannedImages)domain));
      }
      else 
      if (domain instanceof Statistic) {  
        EventBus.getDefault().post(new StatisticInsertedEvent((Statistic)domain));
      }
      else 
      if (domain instanceof Organizer) {  
        EventBus.getDefault().post(new OrganizerInsertedEvent((Organizer)domain));
      }
      else 
      if (domain instanceof Device) {  
        EventBus.getDefault().post(new DeviceInsertedEvent((Device)domain));
      }
      else 
      if (domain instanceof UserContent) {  
        EventBus.getDefault().post(new UserContentInsertedEvent((UserContent)domain));
      }
      else 
      if (domain instanceof Event) {  
        EventBus.getDefault().post(new EventInsertedEvent((Event)domain));
      }
      else 
      if (domain instanceof ContentSubType) {  
        EventBus.getDefault().post(new ContentSubTypeInsertedEvent((ContentSubType)domain));
      }
      else 
      if (domain instanceof Profile) {  
        EventBus.getDefault().post(new ProfileInsertedEvent((Profile)domain));
      }
      else 
      if (domain instanceof Location) {  
        EventBus.getDefault().post(new LocationInsertedEvent((Location)domain));
      }
      else 
      if (domain instanceof Notification) {  
        EventBus.getDefault().post(new NotificationInsertedEvent((Notification)domain));
      }
      else 
      if (domain instanceof NotificationTemplate) {  
        EventBus.getDefault().post(new NotificationTemplateInsertedEvent((NotificationTemplate)domain));
      }
      else 
      if (domain instanceof Image) {  
        EventBus.getDefault().post(new ImageInsertedEvent((Image)domain));
      }
      else 
      if (domain instanceof Role) {  
        EventBus.getDefault().post(new RoleInsertedEvent((Role)domain));
      }
      else 
      if (domain instanceof BillingPlatform) {  
        EventBus.getDefault().post(new BillingPlatformInsertedEvent((BillingPlatform)domain));
      }
      else 
      if (domain instanceof Content) {  
        EventBus.getDefault().post(new ContentInsertedEvent((Content)domain));
      }
      else 
      if (domain instanceof NotificationTemplateLang) {  
        EventBus.getDefault().post(new NotificationTemplateLangInsertedEvent((NotificationTemplateLang)domain));
      }
      else 
      if (domain instanceof ContentBillingPlatform) {  
        EventBus.getDefault().post(new ContentBillingPlatformInsertedEvent((ContentBillingPlatform)domain));
      }
      else 
      if (domain instanceof Client) {  
        EventBus.getDefault().post(new ClientInsertedEvent((Client)domain));
      }
      else 
      if (domain instanceof ContentType) {  
        EventBus.getDefault().post(new ContentTypeInsertedEvent((ContentType)domain));
      }
      else {
        throw new IllegalArgumentException("unknown domain: " + domain); 
      }

    }
  }
    
  /**
   * Same lazy pattern as getUserDao; the repository's key type is Void.
   */
  public EntityRepository<User_scannedImages, Void> getUserScannedImagesDao() {
    if(daoSession == null) {
      initDaos();
    }
    return userScannedImagesDao;
  }
  
  /**
   * Creates the matching DeletedEvent for the domain and posts it to the default EventBus.
   * Nothing is posted for null.
   * 
   * @param domain the deleted domain object
   */
  public <T> void postDeletedEvent(T domain) {
    // The event carries the same reference the caller passes, in whatever state the caller holds
    // it after deletion.
    if (domain != null){
      if (domain instanceof User) {  
        EventBus.getDefault().post(new UserDeletedEvent((User)domain));
      }
      else 
      if (domain instanceof User_scannedImages) {  
        EventBus.getDefault().post(new UserScannedImagesDeletedEvent((User_scannedImages)domain));
      }
      else 
      if (domain instanceof Statistic) {  
        EventBus.getDefault().post(new StatisticDeletedEvent((Statistic)domain));
      }
      else 
      if (domain instanceof Organizer) {  
        EventBus.getDefault().post(new OrganizerDeletedEvent((Organizer)domain));
      }
      else 
      if (domain instanceof Device) {  
        EventBus.getDefault().post(new DeviceDeletedEvent((Device)domain));
      }
      else 
      if (domain instanceof UserContent) {  
        EventBus.getDefault().post(new UserContentDeletedEvent((UserContent)domain));
      }
      else 
      if (domain instanceof Event) {  
        EventBus.getDefault().post(new EventDeletedEvent((Event)domain));
      }
      else 
      if (domain instanceof ContentSubType) {  
        EventBus.getDefault().post(new ContentSubTypeDeletedEvent((ContentSubType)domain));
      }
      else 
      if (domain instanceof Profile) {  
        EventBus.getDefault().post(new ProfileDeletedEvent((Profile)domain));
      }
      else 
      if (domain instanceof Location) {  
        EventBus.getDefault().post(new LocationDeletedEvent((Location)domain));
      }
      else 
      if (domain instanceof Notification) {  
        EventBus.getDefault().post(new NotificationDeletedEvent((Notification)domain));
      }
      else 
      if (domain instanceof NotificationTemplate) {  
        EventBus.getDefault().post(new NotificationTemplateDeletedEvent((NotificationTemplate)domain));
      }
      else 
      if (domain instanceof Image) {  
        EventBus.getDefault().post(new ImageDeletedEvent((Image)domain));
      }
      else 
      if (domain instanceof Role) {  
        EventBus.getDefault().post(new RoleDeletedEvent((Role)domain));
      }
      else 
      if (domain instanceof BillingPlatform) {  
        EventBus.getDefault().post(new BillingPlatformDeletedEvent((BillingPlatform)domain));
      }
      else 
      if (domain instanceof Content) {  
        EventBus.getDefault().post(new ContentDeletedEvent((Content)domain));
      }
      else 
      if (domain instanceof NotificationTemplateLang) {  
        EventBus.getDefault().post(new NotificationTemplateLangDeletedEvent((NotificationTemplateLang)domain));
      }
      else 
      if (domain instanceof ContentBillingPlatform) {  
        EventBus.getDefault().post(new ContentBillingPlatformDeletedEvent((ContentBillingPlatform)domain));
      }
      else 
      if (domain instanceof Client) {  
        EventBus.getDefault().post(new ClientDeletedEvent((Client)domain));
      }
      else 
      if (domain instanceof ContentType) {  
        EventBus.getDefault().post(new ContentTypeDeletedEvent((ContentType)domain));
      }
      else {
        throw new IllegalArgumentException("unknown domain: " + domain); 
      }
    }
  }
  
  /**
   * Initializes on first use, and again after deleteDatabase, before returning the field.
   */
  public EntityRepository<Statistic, Long> getStatisticDao() {
    if(daoSession == null) {
      initDaos();
    }
    return statisticDao;
  }
  
  /**
   * Collects the changed properties of the domain, resets its change tracker and posts
   * the matching UpdatedEvent to the default EventBus. Nothing is posted for null.
   * 
   * @param domain the updated domain object
   */
  public <T> void postUpdatedEvent(T domain) {
    // Every branch takes the same three steps for its type. It copies each changed name and its
    // current value from the tracker into a new map, resets the tracker, then posts the event with
    // the map. Unknown types throw IllegalArgumentException before the tracker is touched.
    if (domain != null){
      if (domain instanceof User) {
        User e = (User) domain;
        // For example, if a User's name and email were changed, the map receives two entries: name
        // with its new value and email with its new value.
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        // Reset only after copying, so the event keeps the values read before it; a second call
        // right after this one builds its map from the tracker as left by reset.
        pct.reset();
        
        // The map passed here was created for this call only and is not shared with any other
        // event.
        EventBus.getDefault().post(new UserUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof User_scannedImages) {
        User_scannedImages e = (User_scannedImages) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new UserScannedImagesUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof Statistic) {
        Statistic e = (Statistic) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new StatisticUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof Organizer) {
        Organizer e = (Organizer) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new OrganizerUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof Device) {
        Device e = (Device) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new DeviceUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof UserContent) {
        UserContent e = (UserContent) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new UserContentUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof Event) {
        Event e = (Event) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new EventUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof ContentSubType) {
        ContentSubType e = (ContentSubType) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new ContentSubTypeUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof Profile) {
        Profile e = (Profile) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new ProfileUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof Location) {
        Location e = (Location) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new LocationUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof Notification) {
        Notification e = (Notification) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new NotificationUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof NotificationTemplate) {
        NotificationTemplate e = (NotificationTemplate) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new NotificationTemplateUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof Image) {
        Image e = (Image) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new ImageUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof Role) {
        Role e = (Role) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new RoleUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof BillingPlatform) {
        BillingPlatform e = (BillingPlatform) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new BillingPlatformUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof Content) {
        Content e = (Content) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new ContentUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof NotificationTemplateLang) {
        NotificationTemplateLang e = (NotificationTemplateLang) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new NotificationTemplateLangUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof ContentBillingPlatform) {
        ContentBillingPlatform e = (ContentBillingPlatform) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new ContentBillingPlatformUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof Client) {
        Client e = (Client) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new ClientUpdatedEvent(e, changes));
      }
      else 
      if (domain instanceof ContentType) {
        ContentType e = (ContentType) domain;
        PropertyChangeTracker pct = e.getPropertyChangeTracker();
        HashMap<String, Object> changes = new HashMap<String, Object>();
        for(String pn :  pct.getChangedNames()) {
          changes.put(pn, pct.getValue(pn));
        }
        pct.reset();
        
        EventBus.getDefault().post(new ContentTypeUpdatedEvent(e, changes));
      }
      else {
        throw new IllegalArgumentException("unknown domain: " + domain); 
      }
    }
  }
    
  /**
   * Lazy like the other typed getters: daoSession null triggers initDaos, then the typed field is
   * returned.
   */
  public EntityRepository<Organizer, Long> getOrganizerDao() {
    if(daoSession == null) {
      initDaos();
    }
    return organizerDao;
  }
  
  
  /**
   * Deletes the server entry that matches the given domain.
   * Nothing happens for null.
   * @param domain the domain object to delete on the server
   */
  public <T> void deleteFromServer(T domain) throws AppException {
    // Calls the static delete method of the matching ModelFactory class, chosen by the first
    // instanceof that matches; any AppException it throws reaches the caller. A User_scannedImages
    // object matches none of the branches and so reaches the IllegalArgumentException. No local
    // row is deleted and no event is posted.
    if(domain != null) {
      if(domain instanceof User) {
        ModelFactoryUser.deleteUser((User) domain);
      }
      else if(domain instanceof Statistic) {
        ModelFactoryStatistic.deleteStatistic((Statistic) domain);
      }
      else if(domain instanceof Organizer) {
        ModelFactoryOrganizer.deleteOrganizer((Organizer) domain);
      }
      else if(domain instanceof Device) {
        ModelFactoryDevice.deleteDevice((Device) domain);
      }
      else if(domain instanceof UserContent) {
        ModelFactoryUserContent.deleteUserContent((UserContent) domain);
      }
      else if(domain instanceof Event) {
        ModelFactoryEvent.deleteEvent((Event) domain);
      }
      else if(domain instanceof ContentSubType) {
        ModelFactoryContentSubType.deleteContentSubType((ContentSubType) domain);
      }
      else if(domain instanceof Profile) {
        ModelFactoryProfile.deleteProfile((Profile) domain);
      }
      else if(domain instanceof Location) {
        ModelFactoryLocation.deleteLocation((Location) domain);
      }
      else if(domain instanceof Notification) {
        ModelFactoryNotification.deleteNotification((Notification) domain);
      }
      else if(domain instanceof NotificationTemplate) {
        ModelFactoryNotificationTemplate.deleteNotificationTemplate((NotificationTemplate) domain);
      }
      else if(domain instanceof Image) {
        ModelFactoryImage.deleteImage((Image) domain);
      }
      else if(domain instanceof Role) {
        ModelFactoryRole.deleteRole((Role) domain);
      }
      else if(domain instanceof BillingPlatform) {
        ModelFactoryBillingPlatform.deleteBillingPlatform((BillingPlatform) domain);
      }
      else if(domain instanceof Content) {
        ModelFactoryContent.deleteContent((Content) domain);
      }
      else if(domain instanceof NotificationTemplateLang) {
        ModelFactoryNotificationTemplateLang.deleteNotificationTemplateLang((NotificationTemplateLang) domain);
      }
      else if(domain instanceof ContentBillingPlatform) {
        ModelFactoryContentBillingPlatform.deleteContentBillingPlatform((ContentBillingPlatform) domain);
      }
      else if(domain instanceof Client) {
        ModelFactoryClient.deleteClient((Client) domain);
      }
      else if(domain instanceof ContentType) {
        ModelFactoryContentType.deleteContentType((ContentType) domain);
      }
      else {
        throw new IllegalArgumentException("unknown domain: " + domain); 
      }
    }
  }
    
  /**
   * Returns the Device repository after initializing, if needed, through the shared daoSession
   * check.
   */
  public EntityRepository<Device, Long> getDeviceDao() {
    if(daoSession == null) {
      initDaos();
    }
    return deviceDao;
  }
  
  public EntityRepository<UserContent, Long> getUserContentDao() {
    if(daoSession == null) {
      initDaos();
    }
    return userContentDao;
  }
  
  public EntityRepository<Event, Long> getEventDao() {
    if(daoSession == null) {
      initDaos();
    }
    return eventDao;
  }
  
  public EntityRepository<ContentSubType, Long> getContentSubTypeDao() {
    if(daoSession == null) {
      initDaos();
    }
    return contentSubTypeDao;
  }
  
  public EntityRepository<Profile, Long> getProfileDao() {
    if(daoSession == null) {
      initDaos();
    }
    return profileDao;
  }
  
  public EntityRepository<Location, Long> getLocationDao() {
    if(daoSession == null) {
      initDaos();
    }
    return locationDao;
  }
  
  /**
   * Notification repository; the events for its objects also implement NotificationHolder.
   */
  public EntityRepository<Notification, Long> getNotificationDao() {
    if(daoSession == null) {
      initDaos();
    }
    return notificationDao;
  }
  
  public EntityRepository<NotificationTemplate, Long> getNotificationTemplateDao() {
    if(daoSession == null) {
      initDaos();
    }
    return notificationTemplateDao;
  }
  
  public EntityRepository<Image, Long> getImageDao() {
    if(daoSession == null) {
      initDaos();
    }
    return imageDao;
  }
  
  public EntityRepository<Role, Long> getRoleDao() {
    if(daoSession == null) {
      initDaos();
    }
    return roleDao;
  }
  
  public EntityRepository<BillingPlatform, Long> getBillingPlatformDao() {
    if(daoSession == null) {
      initDaos();
    }
    return billingPlatformDao;
  }
  
  public EntityRepository<Content, Long> getContentDao() {
    if(daoSession == null) {
      initDaos();
    }
    return contentDao;
  }
  
  public EntityRepository<NotificationTemplateLang, Long> getNotificationTemplateLangDao() {
    if(daoSession == null) {
      initDaos();
    }
    return notificationTemplateLangDao;
  }
  
  public EntityRepository<ContentBillingPlatform, Long> getContentBillingPlatformDao() {
    if(daoSession == null) {
      initDaos();
    }
    return contentBillingPlatformDao;
  }
  
  public EntityRepository<Client, Long> getClientDao() {
    if(daoSession == null) {
      initDaos();
    }
    return clientDao;
  }
  
  /**
   * Lazy typed access, the last registration made by initDaos.
   */
  public EntityRepository<ContentType, Long> getContentTypeDao() {
    if(daoSession == null) {
      initDaos();
    }
    return contentTypeDao;
  }
  
  /**
   * Tears everything down under the same lock as getDaoMaster, in a fixed order. It clears the
   * session caches and daoMap, drops each table, forgets the session, closes the database and
   * forgets the DaoMaster, then deletes the file. The session and master steps run only if those
   * objects exist, so when nothing was opened only the file deletion runs.
   */
  public void deleteDatabase() throws PersistenceException {
      synchronized (this ) {
        try {
          // With no open session the drops are skipped and only the close and file steps below can
          // run.
          if(daoSession != null) {
            // The database of the open session, the same one the DaoMaster wraps.
            Database db = daoSession.getDatabase();

            if(logger.debugOn) {
              logger.debug("deleteDB: daoSession.clear");
            }
            // Clears the identity caches of the session's DAOs, so objects loaded earlier are not
            // served from memory once the tables are gone.
            daoSession.clearDaoCaches();
            // The class map is emptied before the drops, so no repository bound to the old session
            // is handed out again; the next getDao builds new ones.
            daoMap.clear();

            // true means DROP TABLE IF EXISTS, so a table that is already gone does not abort the
            // sequence.
            UserDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: UserDao");
            }

            StatisticDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: StatisticDao");
            }

            OrganizerDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: OrganizerDao");
            }

            DeviceDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: DeviceDao");
            }

            UserContentDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: UserContentDao");
            }

            EventDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: EventDao");
            }

            ContentSubTypeDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: ContentSubTypeDao");
            }

            ProfileDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: ProfileDao");
            }

            LocationDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: LocationDao");
            }

            NotificationDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: NotificationDao");
            }

            NotificationTemplateDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: NotificationTemplateDao");
            }

            ImageDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: ImageDao");
            }

            RoleDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: RoleDao");
            }

            BillingPlatformDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: BillingPlatformDao");
            }

            ContentDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: ContentDao");
            }

            NotificationTemplateLangDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: NotificationTemplateLangDao");
            }

            ContentBillingPlatformDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: ContentBillingPlatformDao");
            }

            ClientDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: ClientDao");
            }

            ContentTypeDao.dropTable(db, true);
            if(logger.debugOn) {
                logger.debug("deleteDB: ContentTypeDao");
            }

            // From here on, getDao and every typed getter rebuild through initDaos; the typed
            // fields still hold the old repositories until then.
            daoSession = null;

          }
        
          // Closed after the drops so the file is no longer open when the context deletes it
          // below.
          if(daoMaster != null) {
            Database db = daoMaster.getDatabase();
            db.close();
            if(logger.debugOn) {
              logger.debug("deleteDB: daoMaster.Database.close");
            }
            daoMaster = null;
          }
          
          // delete the database-file
          if(!BaseApplication.getAppContext().deleteDatabase("plakaat")) {
            logger.fatal("deleteDB: Could not delete db: plakaat");
            throw new PersistenceException("Could not delete db 'plakaat'");
          }
          if(logger.debugOn) {
            logger.debug("deleteDB: deleteDatabase: plakaat");
          }

         } 
        catch(PersistenceException e) {
          // Rethrown unchanged so the failure above is not wrapped a second time by the generic
          // catch below.
          throw e;
        }
        catch(Exception e) {
          // The cause is attached to the log entry only in debug mode, but always to the thrown
          // PersistenceException.
          logger.fatalWithCause("deleteDB: Could not delete db: plakaat", logger.debugOn ? e : null);
          throw new PersistenceException("Could not delete db 'plakaat'", e);
        }
      }

  }

  /**
   * Calls startCache on every registered repository. A failure is logged and the loop continues,
   * so afterwards some repositories may be caching and others not. Before initDaos or after
   * deleteDatabase, daoMap is empty and nothing happens.
   */
  public void beginTransactions() {
    EntityRepository<?, ?> daos;
    // Values are cast back from Object; initDaos puts only repositories into the map, so the cast
    // holds.
    for(Object dao : daoMap.values()) {
      daos = (EntityRepository<?, ?>) dao;
      try {
        // Runs in map iteration order, which is unspecified, so the order in which repositories
        // start caching cannot be relied on.
        daos.startCache();
      }
      catch(Exception e) {
        logger.fatalWithCause("startTx: faild for dao: " + daos.getEntityName(), e);
      }
    }
  }
  
  /**
   * Calls flushCache on every registered repository in map order. A failure is logged with its
   * cause and the loop goes on, so no exception reaches the caller and failures show up only in
   * the log. Before initDaos or after deleteDatabase the map is empty and nothing is flushed.
   */
  public void endTransactions() {
    EntityRepository<?, ?> daos;
    for(Object dao : daoMap.values()) {
      daos = (EntityRepository<?, ?>) dao;
      try {
        // Called for every registered repository, including those whose startCache failed in
        // beginTransactions.
        daos.flushCache();
      }
      catch(Exception e) {
        logger.fatalWithCause("endTx: faild for dao: " + daos.getEntityName(), e);
      }
    }
  }
}
