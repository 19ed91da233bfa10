/*
 * Holds one event record (timestamps, start and end dates) as observable properties, with two
 * to-one links, to a Location and to a Content, and a to-many list of bookmarked UserContent rows.
 * Each to-one link pairs a stored id property with a cached object property and a resolved-key
 * field that records which id the cache was loaded for. Changing the id makes the next read load
 * again through the attached DaoSession, while the object setters update all three under the
 * instance lock. The bookmark list is fetched on first read while empty. A PropertyChangeTracker
 * is built over getProperties, and persistence goes through DaoManager.
 */
package de.velmevel.plakaat.domain;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.property.BaseProperty;
import de.velmevel.property.ListProperty;
import de.velmevel.property.ObservableProperty;
import de.velmevel.property.PropertyChangeTracker;
import de.velmevel.property.WritableProperty;
import de.velmevel.plakaat.dao.DaoSession;
import de.velmevel.util.events.WeakPropertyChangeSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Event {

    /**
     * Transient, so it is dropped by default Java serialization; lazy reads then throw
     * DaoException until __setDaoSession is called again.
     */
    private transient DaoSession daoSession;

    /**
     * Must precede the property fields, because each is constructed with it and initializers run
     * in declaration order.
     */
    protected transient WeakPropertyChangeSupport changeSupport = new WeakPropertyChangeSupport(this);

    protected final BaseProperty<Long> uid = new BaseProperty<>(getClass().getSimpleName() + "_uid",
            null, changeSupport);

    protected final BaseProperty<Date> created = new BaseProperty<>(getClass().getSimpleName() + "_created",
            null, changeSupport);

    protected final BaseProperty<Date> dateEnd = new BaseProperty<>(getClass().getSimpleName() + "_dateEnd",
            null, changeSupport);

    protected final BaseProperty<Date> dateStart = new BaseProperty<>(getClass().getSimpleName() + "_dateStart",
            null, changeSupport);

    protected final BaseProperty<Date> lastChanged = new BaseProperty<>(getClass().getSimpleName() + "_lastChanged",
            null, changeSupport);

    protected final BaseProperty<Long> locationId = new BaseProperty<>(getClass().getSimpleName() + "_locationId",
            null, changeSupport);

    protected final BaseProperty<Long> contentId = new BaseProperty<>(getClass().getSimpleName() + "_contentId",
            null, changeSupport);

    /**
     * Cached Location for the current locationId, filled only by getLocationProperty or
     * setLocation.
     */
    protected final BaseProperty<Location> location = new BaseProperty<>(getClass().getSimpleName() + "_location",
            null, changeSupport);

    /**
     * Cached Content for the current contentId, filled only by getContentProperty or setContent.
     */
    protected final BaseProperty<Content> content = new BaseProperty<>(getClass().getSimpleName() + "_content",
            null, changeSupport);

    protected final ListProperty<UserContent> bookmarkedUserContents = new ListProperty<>(getClass().getSimpleName() + "_bookmarkedUserContents",
            new ArrayList<UserContent>(), changeSupport);

    /**
     * Hold the id each cached object belongs to. Null means not yet resolved, or resolved for a
     * null id.
     */
    private transient Long contentResolvedKey;
    private transient Long locationResolvedKey;

    /**
     * Must stay below all property fields, because getProperties runs during field initialization
     * and would otherwise return null entries.
     */
    protected transient PropertyChangeTracker propertyChangeTracker = new PropertyChangeTracker(getProperties());

    //region Constructors
    public Event() {
    }

    public Event(Long uid) {
        this();
        this.uid.setInitialValue(uid);
    }

    /**
     * Takes only the stored ids for location and content; the linked objects are resolved on first
     * read.
     */
    public Event(Long uid, Date created, Date dateEnd, Date dateStart, Date lastChanged, Long locationId, Long contentId) {
        this();
        this.uid.setInitialValue(uid);
        this.created.setInitialValue(created);
        this.dateEnd.setInitialValue(dateEnd);
        this.dateStart.setInitialValue(dateStart);
        this.lastChanged.setInitialValue(lastChanged);
        this.locationId.setInitialValue(locationId);
        this.contentId.setInitialValue(contentId);
    }
    //endregion

    private void __throwIfDetached() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public void delete() {
        DaoManager.getInstance().delete(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        // Equality uses uid alone, so unsaved events (uid null) are all equal; hashCode matches
        // this.
        return getUid() != null ? getUid().equals(event.getUid()) : event.getUid() == null;

    }

    public List<UserContent> getBookmarkedUserContents() {
        // An empty list counts as unloaded, so an event without bookmarks repeats the query on
        // each call. When detached and empty, this throws DaoException.
        if (bookmarkedUserContents.size() == 0) {
            __throwIfDetached();
            // The query runs outside the lock, and the size check is repeated inside it so that a
            // list filled meanwhile by another thread is kept.
            List<UserContent> newBookmarkedUserContents = daoSession.getUserContentDao().findByBookmarkEventId(uid.getValue());
            synchronized (this) {
                if (bookmarkedUserContents.size() == 0) {
                    bookmarkedUserContents.setInitialValue(newBookmarkedUserContents);
                }
            }
        }
        return bookmarkedUserContents.getValue();
    }

    public WeakPropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    public Content getContent() {
        return getContentProperty().getValue();
    }

    public Long getContentId() {
        return contentId.getValue();
    }

    public WritableProperty<Long> getContentIdProperty() {
        return contentId;
    }

    public ObservableProperty<Content> getContentProperty() {
        Long __key = this.contentId.getValue();
        // Reloads when nothing is resolved yet or contentId has changed since. With resolved key 3
        // and contentId 3, the cache is returned; after setContentId(5), content 5 is loaded. A
        // null contentId leaves the resolved key null, so the load repeats on every call.
        if (contentResolvedKey == null || !contentResolvedKey.equals(__key)) {
            __throwIfDetached();
            // The load happens outside the lock; the cached Content and its key are then stored
            // together inside it.
            Content contentLoaded = daoSession.getContentDao().load(__key);
            synchronized (this) {
                this.content.setInitialValue(contentLoaded);
                contentResolvedKey = __key;
            }
        }
        return this.content;
    }

    public Date getCreated() {
        return created.getValue();
    }

    public WritableProperty<Date> getCreatedProperty() {
        return created;
    }

    public Date getDateEnd() {
        return dateEnd.getValue();
    }

    public WritableProperty<Date> getDateEndProperty() {
        return dateEnd;
    }

    public Date getDateStart() {
        return dateStart.getValue();
    }

    public WritableProperty<Date> getDateStartProperty() {
        return dateStart;
    }

    public Date getLastChanged() {
        return lastChanged.getValue();
    }

    public WritableProperty<Date> getLastChangedProperty() {
        return lastChanged;
    }

    public Location getLocation() {
        return getLocationProperty().getValue();
    }

    public Long getLocationId() {
        return locationId.getValue();
    }

    public WritableProperty<Long> getLocationIdProperty() {
        return locationId;
    }

    public ObservableProperty<Location> getLocationProperty() {
        Long __key = this.locationId.getValue();
        // Follows the same rule as the content link: the cache is reused only while
        // locationResolvedKey equals locationId, and otherwise reloads through the DaoSession or
        // throws when detached.
        if (locationResolvedKey == null || !locationResolvedKey.equals(__key)) {
            __throwIfDetached();
            Location locationLoaded = daoSession.getLocationDao().load(__key);
            synchronized (this) {
                this.location.setInitialValue(locationLoaded);
                locationResolvedKey = __key;
            }
        }
        return this.location;
    }

    public WritableProperty<?>[] getProperties() {
        // Includes the cached location, content and bookmark list next to the id columns, so the
        // tracker built from this array covers both sides of each link.
        return new WritableProperty[]{uid, created, dateEnd, dateStart, lastChanged, locationId, contentId, location, content, bookmarkedUserContents};
    }

    public PropertyChangeTracker getPropertyChangeTracker() {
        return propertyChangeTracker;
    }

    public Long getUid() {
        return uid.getValue();
    }

    public WritableProperty<Long> getUidProperty() {
        return uid;
    }

    @Override
    public int hashCode() {
        return getUid() != null ? getUid().hashCode() : 0;
    }

    public void refresh() {
        DaoManager.getInstance().getDao(Event.class).refresh(this);
    }

    /**
     * Takes the instance lock that guards the second check in getBookmarkedUserContents, so a
     * reset cannot interleave with the cache being filled.
     */
    public synchronized void resetBookmarkedUserContents() {
        bookmarkedUserContents.setValue(null);
    }

    /**
     * Sets content, contentId and contentResolvedKey in one synchronized step, so the next read
     * returns this object without a load. Passing null clears the id too.
     */
    public void setContent(Content content) {
        synchronized (this) {
            this.content.setValue(content);
            this.contentId.setValue(content == null ? null : content.getUid());
            contentResolvedKey = this.contentId.getValue();
        }
    }

    /**
     * Changes only the id; the cached content stays until the next getContentProperty sees the
     * mismatch.
     */
    public void setContentId(Long contentId) {
        this.contentId.setValue(contentId);
    }

    public void setCreated(Date created) {
        this.created.setValue(created);
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd.setValue(dateEnd);
    }

    public void setDateStart(Date dateStart) {
        this.dateStart.setValue(dateStart);
    }

    public void setLastChanged(Date lastChanged) {
        this.lastChanged.setValue(lastChanged);
    }

    /**
     * Sets location, locationId and locationResolvedKey together under the lock, so the next read
     * uses this object; passing null clears the id.
     */
    public void setLocation(Location location) {
        synchronized (this) {
            this.location.setValue(location);
            this.locationId.setValue(location == null ? null : location.getUid());
            locationResolvedKey = this.locationId.getValue();
        }
    }

    /**
     * Changes only the id; the cached location is replaced on the next getLocationProperty.
     */
    public void setLocationId(Long locationId) {
        this.locationId.setValue(locationId);
    }

    public void setUid(Long uid) {
        this.uid.setValue(uid);
    }

    @Override
    public String toString() {
        // Prints the id properties rather than the linked objects, so building the string never
        // loads from the database and does not throw when detached.
        return "Event{" +
                "uid=" + uid +
                ", created=" + created +
                ", dateEnd=" + dateEnd +
                ", dateStart=" + dateStart +
                ", lastChanged=" + lastChanged +
                ", locationId=" + locationId +
                ", contentId=" + contentId +
                '}';
    }

    public void update() {
        DaoManager.getInstance().update(this);
    }
}
