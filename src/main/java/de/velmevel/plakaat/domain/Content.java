/*
 * Holds one content record as observable properties that all share a single
 * WeakPropertyChangeSupport, with a PropertyChangeTracker built over them at construction. Scalar
 * columns and foreign-key ids are plain properties. The organizer, sub type and type objects and
 * the four lists are loaded lazily through the DaoSession handed in by __setDaoSession, and each
 * cached result is reused until its key changes or its list is reset. A relation getter that has
 * to load throws DaoException until that session is set, so the session must be attached before
 * the first such read. Saving, deleting and refreshing go through the DaoManager singleton instead
 * of the session.
 */
package de.velmevel.plakaat.domain;

import de.velmevel.property.BaseProperty;
import de.velmevel.property.ListProperty;
import de.velmevel.property.ObservableProperty;
import de.velmevel.property.PropertyChangeTracker;
import de.velmevel.property.WritableProperty;
import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.util.events.WeakPropertyChangeSupport;
import de.velmevel.plakaat.dao.DaoSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Content {
    
    /**
     * One change-support instance is passed to every property below, so a listener registered on
     * it hears changes from all of them. It is marked transient, like the session and cache
     * fields, so Java serialization leaves it out.
     */
    protected   transient WeakPropertyChangeSupport changeSupport;
    protected final BaseProperty<Long> uid;
    protected final BaseProperty<Long> organizerId;
    protected final BaseProperty<Long> contentSubTypeId;
    protected final BaseProperty<Date> created;
    protected final BaseProperty<Date> lastChanged;
    protected final BaseProperty<String> name;
    protected final BaseProperty<String> stage;
    protected final BaseProperty<String> subTitle;
    protected final BaseProperty<String> website;
    protected final BaseProperty<Long> contentTypeId;
    protected final BaseProperty<Organizer> organizer;
    protected final BaseProperty<ContentSubType> contentSubType;
    protected final BaseProperty<ContentType> contentType;
    protected final ListProperty<ContentBillingPlatform> billingPlatforms;
    protected final ListProperty<Event> events;
    protected final ListProperty<Image> images;
    protected final ListProperty<UserContent> userContents;
    /**
     * The relation getters use this session only to reach the target DAOs. It stays null until
     * __setDaoSession is called.
     */
    private transient DaoSession daoSession;
    /**
     * Holds the organizerId the cached organizer was last loaded or set for. getOrganizerProperty
     * compares it with the current id to decide whether to query again. The next two fields do the
     * same for the sub type and the type.
     */
    private transient Long organizer__resolvedKey;
    private transient Long contentSubType__resolvedKey;
    private transient Long contentType__resolvedKey;
    /**
     * Built over the array from getProperties as the last step of the default constructor.
     */
    protected transient PropertyChangeTracker propertyChangeTracker;

    /**
     * Every other constructor runs this one first, so all properties exist before any initial
     * value is stored in them.
     */
    public Content() {
        changeSupport = new WeakPropertyChangeSupport(this);

        // Each property name is prefixed with the runtime class's simple name, so this one is
        // "Content_uid", and a subclass would put its own name in front instead.
        uid = new BaseProperty<Long>(getClass().getSimpleName() + "_uid", (Long)null, changeSupport);
        organizerId = new BaseProperty<Long>(getClass().getSimpleName() + "_organizerId", (Long)null, changeSupport);
        contentSubTypeId = new BaseProperty<Long>(getClass().getSimpleName() + "_contentSubTypeId", (Long)null, changeSupport);
        created = new BaseProperty<Date>(getClass().getSimpleName() + "_created", (Date)null, changeSupport);
        lastChanged = new BaseProperty<Date>(getClass().getSimpleName() + "_lastChanged", (Date)null, changeSupport);
        name = new BaseProperty<String>(getClass().getSimpleName() + "_name", (String)null, changeSupport);
        stage = new BaseProperty<String>(getClass().getSimpleName() + "_stage", (String)null, changeSupport);
        subTitle = new BaseProperty<String>(getClass().getSimpleName() + "_subTitle", (String)null, changeSupport);
        website = new BaseProperty<String>(getClass().getSimpleName() + "_website", (String)null, changeSupport);
        contentTypeId = new BaseProperty<Long>(getClass().getSimpleName() + "_contentTypeId", (Long)null, changeSupport);
        organizer = new BaseProperty<Organizer>(getClass().getSimpleName() + "_organizer", (Organizer)null, changeSupport);
        contentSubType = new BaseProperty<ContentSubType>(getClass().getSimpleName() + "_contentSubType", (ContentSubType)null, changeSupport);
        contentType = new BaseProperty<ContentType>(getClass().getSimpleName() + "_contentType", (ContentType)null, changeSupport);
        // Lists start as empty ArrayLists, which is the same size-zero state the to-many getters
        // treat as not yet loaded.
        billingPlatforms = new ListProperty<ContentBillingPlatform>(getClass().getSimpleName() + "_billingPlatforms", new ArrayList<ContentBillingPlatform>(), changeSupport);
        events = new ListProperty<Event>(getClass().getSimpleName() + "_events", new ArrayList<Event>(), changeSupport);
        images = new ListProperty<Image>(getClass().getSimpleName() + "_images", new ArrayList<Image>(), changeSupport);
        userContents = new ListProperty<UserContent>(getClass().getSimpleName() + "_userContents", new ArrayList<UserContent>(), changeSupport);
        // This must stay the last step. getProperties reads the final fields, and any property not
        // assigned by this point would enter the tracker as null.
        propertyChangeTracker = new PropertyChangeTracker(this.getProperties());
    }

    public Content(Long uid) {
        this();
        // Column values go in through setInitialValue, the same call the lazy loaders use, whereas
        // the public setters use setValue.
        this.uid.setInitialValue(uid);
    }

    /**
     * Takes the ten column values in the same order as the properties are declared. The relation
     * objects and lists stay empty until they are first read.
     */
    public Content(Long uid, Long organizerId, Long contentSubTypeId, Date created, Date lastChanged, String name, String stage, String subTitle, String website, Long contentTypeId) {
        this();
        this.uid.setInitialValue(uid);
        this.organizerId.setInitialValue(organizerId);
        this.contentSubTypeId.setInitialValue(contentSubTypeId);
        this.created.setInitialValue(created);
        this.lastChanged.setInitialValue(lastChanged);
        this.name.setInitialValue(name);
        this.stage.setInitialValue(stage);
        this.subTitle.setInitialValue(subTitle);
        this.website.setInitialValue(website);
        this.contentTypeId.setInitialValue(contentTypeId);
    }
        
    /**
     * Every relation getter calls this guard just before it needs the session. Reads served from
     * the cache never reach it, so a detached entity can still return a relation that was already
     * loaded.
     */
    private void __throwIfDetached() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public Long getUid() {
        return uid.getValue();
    }
    public WritableProperty<Long> getUidProperty() {
        return uid;
    }
    public void setUid(Long value) {
        uid.setValue(value);
    }

    public Long getOrganizerId() {
        return organizerId.getValue();
    }
    public WritableProperty<Long> getOrganizerIdProperty() {
        return organizerId;
    }
    public void setOrganizerId(Long value) {
        organizerId.setValue(value);
    }

    public Long getContentSubTypeId() {
        return contentSubTypeId.getValue();
    }
    public WritableProperty<Long> getContentSubTypeIdProperty() {
        return contentSubTypeId;
    }
    public void setContentSubTypeId(Long value) {
        contentSubTypeId.setValue(value);
    }

    public Date getCreated() {
        return created.getValue();
    }
    public WritableProperty<Date> getCreatedProperty() {
        return created;
    }
    public void setCreated(Date value) {
        created.setValue(value);
    }

    public Date getLastChanged() {
        return lastChanged.getValue();
    }
    public WritableProperty<Date> getLastChangedProperty() {
        return lastChanged;
    }
    public void setLastChanged(Date value) {
        lastChanged.setValue(value);
    }

    public String getName() {
        return name.getValue();
    }
    public WritableProperty<String> getNameProperty() {
        return name;
    }
    public void setName(String value) {
        name.setValue(value);
    }

    public String getStage() {
        return stage.getValue();
    }
    public WritableProperty<String> getStageProperty() {
        return stage;
    }
    public void setStage(String value) {
        stage.setValue(value);
    }

    public String getSubTitle() {
        return subTitle.getValue();
    }
    public WritableProperty<String> getSubTitleProperty() {
        return subTitle;
    }
    public void setSubTitle(String value) {
        subTitle.setValue(value);
    }

    public String getWebsite() {
        return website.getValue();
    }
    public WritableProperty<String> getWebsiteProperty() {
        return website;
    }
    public void setWebsite(String value) {
        website.setValue(value);
    }

    public Long getContentTypeId() {
        return contentTypeId.getValue();
    }
    public WritableProperty<Long> getContentTypeIdProperty() {
        return contentTypeId;
    }
    public void setContentTypeId(Long value) {
        contentTypeId.setValue(value);
    }

    /**
     * Runs the same lazy load as getOrganizerProperty and unwraps the value.
     */
    public Organizer getOrganizer() {
        return getOrganizerProperty().getValue();
    }

/**
 * To-one relationship, resolved on first access.
 */    public ObservableProperty<Organizer> getOrganizerProperty() {
        // Reloads whenever the cached key is null or differs from organizerId. Example: with
        // organizerId 7 and nothing cached, the DAO loads 7 and the cached key becomes 7. A second
        // call returns the property without a query. After setOrganizerId(9), the mismatch forces
        // a load of 9. A null organizerId leaves the cached key null, so the lookup repeats on
        // every call.
        Long __key = this.organizerId.getValue();
        if (organizer__resolvedKey == null || !organizer__resolvedKey.equals(__key)) {
            __throwIfDetached();
            de.velmevel.plakaat.dao.OrganizerDao targetDao = daoSession.getOrganizerDao();
            // The DAO query runs outside the lock. Only storing the result and its key is
            // synchronized, so the two are updated together.
            Organizer organizerNew = targetDao.load(__key);
            synchronized (this) {
                organizer.setInitialValue(organizerNew);

                organizer__resolvedKey = __key;
            }
        }

        // Returns the same property instance on every call, whether or not a load happened.
        return organizer;
    }
    /**
     * Under the lock, this stores the object, copies its uid into organizerId (null for a null
     * organizer) and records that id as resolved. When the organizer has a non-null uid, the next
     * getOrganizerProperty finds matching keys and returns this object without a query.
     */
    public void setOrganizer(Organizer organizer) {
        synchronized (this) {
            this.organizer.setValue(organizer);

            organizerId.setValue((organizer == null) ? null : organizer.getUid());
            organizer__resolvedKey = organizerId.getValue();
        }
    }

    /**
     * Unwraps the lazily loaded sub type.
     */
    public ContentSubType getContentSubType() {
        return getContentSubTypeProperty().getValue();
    }

/**
 * To-one relationship, resolved on first access.
 */    public ObservableProperty<ContentSubType> getContentSubTypeProperty() {
        // Uses the same key comparison as getOrganizerProperty, driven by contentSubTypeId and its
        // own cached key.
        Long __key = this.contentSubTypeId.getValue();
        if (contentSubType__resolvedKey == null || !contentSubType__resolvedKey.equals(__key)) {
            __throwIfDetached();
            de.velmevel.plakaat.dao.ContentSubTypeDao targetDao = daoSession.getContentSubTypeDao();
            ContentSubType contentSubTypeNew = targetDao.load(__key);
            synchronized (this) {
                contentSubType.setInitialValue(contentSubTypeNew);

                contentSubType__resolvedKey = __key;
            }
        }

        return contentSubType;
    }
    /**
     * Mirrors setOrganizer, keeping contentSubTypeId and the cached key in step with the object.
     */
    public void setContentSubType(ContentSubType contentSubType) {
        synchronized (this) {
            this.contentSubType.setValue(contentSubType);

            contentSubTypeId.setValue((contentSubType == null) ? null : contentSubType.getUid());
            contentSubType__resolvedKey = contentSubTypeId.getValue();
        }
    }

    /**
     * Unwraps the lazily loaded type.
     */
    public ContentType getContentType() {
        return getContentTypeProperty().getValue();
    }

/**
 * To-one relationship, resolved on first access.
 */    public ObservableProperty<ContentType> getContentTypeProperty() {
        // Uses the same key comparison as getOrganizerProperty, driven by contentTypeId and its
        // own cached key.
        Long __key = this.contentTypeId.getValue();
        if (contentType__resolvedKey == null || !contentType__resolvedKey.equals(__key)) {
            __throwIfDetached();
            de.velmevel.plakaat.dao.ContentTypeDao targetDao = daoSession.getContentTypeDao();
            ContentType contentTypeNew = targetDao.load(__key);
            synchronized (this) {
                contentType.setInitialValue(contentTypeNew);

                contentType__resolvedKey = __key;
            }
        }

        return contentType;
    }
    /**
     * Mirrors setOrganizer, keeping contentTypeId and the cached key in step with the object.
     */
    public void setContentType(ContentType contentType) {
        synchronized (this) {
            this.contentType.setValue(contentType);

            contentTypeId.setValue((contentType == null) ? null : contentType.getUid());
            contentType__resolvedKey = contentTypeId.getValue();
        }
    }

/**
 * To-many relationship, resolved on first access (and after reset).
 */
    public List<ContentBillingPlatform> getBillingPlatforms() {
        // An empty list counts as not loaded, so a content with no billing platforms in the store
        // runs the query again on every call.
        if (billingPlatforms.size() == 0) {
            __throwIfDetached();
            de.velmevel.plakaat.dao.ContentBillingPlatformDao targetDao = daoSession.getContentBillingPlatformDao();
            // The query is keyed by uid, so it reflects whatever uid holds at the moment of the
            // call.
            List<ContentBillingPlatform> billingPlatformsNew = targetDao._queryContentBillingPlatform_Content(uid.getValue());
            synchronized (this) {
                // The size is checked again under the lock. If another thread filled the list
                // while this query ran, its result is kept and this one is dropped.
                if(billingPlatforms.size() == 0) {
                    billingPlatforms.setInitialValue(billingPlatformsNew);
                }
            }
        }
        // Returns the property's current list, not the freshly queried one, so the caller sees
        // whichever result won the check above.
        return billingPlatforms.getValue();
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBillingPlatforms() {
        // Goes through setValue, unlike the loader's setInitialValue.
        billingPlatforms.setValue(null);
    }

/**
 * To-many relationship, resolved on first access (and after reset).
 */
    public List<Event> getEvents() {
        // Same load-if-empty check as getBillingPlatforms, here querying events by this content's
        // uid.
        if (events.size() == 0) {
            __throwIfDetached();
            de.velmevel.plakaat.dao.EventDao targetDao = daoSession.getEventDao();
            List<Event> eventsNew = targetDao.findByContentId(uid.getValue());
            synchronized (this) {
                if(events.size() == 0) {
                    // Only stored if no other thread filled the list while the query ran.
                    events.setInitialValue(eventsNew);
                }
            }
        }
        return events.getValue();
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEvents() {
        // Clears the cached events through setValue so the next getEvents can query again.
        events.setValue(null);
    }

/**
 * To-many relationship, resolved on first access (and after reset).
 */
    public List<Image> getImages() {
        // Same load-if-empty check, querying images by this content's uid. An empty result is
        // queried again on the next call.
        if (images.size() == 0) {
            __throwIfDetached();
            de.velmevel.plakaat.dao.ImageDao targetDao = daoSession.getImageDao();
            List<Image> imagesNew = targetDao.findByContentId(uid.getValue());
            synchronized (this) {
                if(images.size() == 0) {
                    images.setInitialValue(imagesNew);
                }
            }
        }
        return images.getValue();
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetImages() {
        // Clears the cached images through setValue so the next getImages can query again.
        images.setValue(null);
    }

/**
 * To-many relationship, resolved on first access (and after reset).
 */
    public List<UserContent> getUserContents() {
        // Same load-if-empty check, querying user contents by this content's uid.
        if (userContents.size() == 0) {
            __throwIfDetached();
            de.velmevel.plakaat.dao.UserContentDao targetDao = daoSession.getUserContentDao();
            List<UserContent> userContentsNew = targetDao.findByContentId(uid.getValue());
            synchronized (this) {
                if(userContents.size() == 0) {
                    userContents.setInitialValue(userContentsNew);
                }
            }
        }
        return userContents.getValue();
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetUserContents() {
        // Clears the cached user contents through setValue so the next getUserContents can query
        // again.
        userContents.setValue(null);
    }

    /**
     * Must be called before any relation getter has to load. Passing null detaches the entity
     * again, and loads then throw DaoException.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
    
    @Override
    public String toString() {
        // Concatenates the property objects themselves, so each value's text comes from the
        // property's own toString. contentTypeId, the relation objects and the lists are not
        // included.
        return "Content{" +
                "uid=" + uid +
                ", organizerId=" + organizerId +
                ", contentSubTypeId=" + contentSubTypeId +
                ", created=" + created +
                ", lastChanged=" + lastChanged +
                ", name='" + name + '\'' +
                ", stage='" + stage + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", website='" + website + '\'' +
                '}';
    }

    /**
     * Delegates to the DaoManager singleton; daoSession is not used here.
     */
    public void delete(){
        DaoManager.getInstance().delete(this);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain Content with the
        // same uid.
        if(o == null || getClass() != o.getClass()) return false;

        Content content = (Content) o;

        // Identity rests on uid alone. Two instances with uid 5 are equal whatever their other
        // fields hold, and two with a null uid are also equal.
        return this.getUid() != null ? this.getUid().equals(content.getUid()) : content.getUid() == null;

    }

    @Override
    public int hashCode() {
        // Hashes only uid, with 0 for null, to stay consistent with equals. Because setUid can
        // change uid, the hash changes with it.
        return this.getUid() != null ? this.getUid().hashCode() : 0;
    }

    /**
     * Delegates the save to the DaoManager singleton.
     */
    public void update(){
        DaoManager.getInstance().update(this);
    }

    /**
     * Exposes the shared support so a caller can listen to every property at once.
     */
    public WeakPropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    public PropertyChangeTracker getPropertyChangeTracker() {
        return propertyChangeTracker;
    }

    /**
     * Builds a fresh array on each call in a fixed order: the ten columns, then the three to-one
     * objects, then the four lists, for seventeen entries in all.
     */
    public WritableProperty<?>[] getProperties() {
        return new WritableProperty<?>[] {this.uid,this.organizerId,this.contentSubTypeId,this.created,this.lastChanged,this.name,this.stage,this.subTitle,this.website,this.contentTypeId,this.organizer,this.contentSubType,this.contentType,this.billingPlatforms,this.events,this.images,this.userContents};
    }

    public void refresh(){
        // Looks up the DAO registered for Content.class and asks it to refresh this instance.
        DaoManager.getInstance().getDao(Content.class).refresh(this);
    }

}
