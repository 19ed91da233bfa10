/*
 * Holds one content type record as observable properties (uid, timestamps, name) plus a lazily
 * loaded list of the Content records that refer to it. Every property reports changes through one
 * shared change-support object. A PropertyChangeTracker is built over the same array that
 * getProperties returns. The contents list is fetched through the attached DaoSession on first
 * read, so __setDaoSession must be called before getContents. Delete, update and refresh go
 * through the DaoManager singleton instead.
 */
package de.velmevel.plakaat.domain;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.property.BaseProperty;
import de.velmevel.property.ListProperty;
import de.velmevel.property.PropertyChangeTracker;
import de.velmevel.property.WritableProperty;
import de.velmevel.plakaat.dao.DaoSession;
import de.velmevel.util.events.WeakPropertyChangeSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class ContentType {

    /**
     * Transient, so default Java serialization drops it, and a deserialized instance stays
     * detached until __setDaoSession is called again.
     */
    private transient DaoSession daoSession;

    /**
     * Must be declared above the properties, because each property initializer passes it in and
     * field initializers run top to bottom; placed lower, the properties would receive null.
     */
    protected transient WeakPropertyChangeSupport changeSupport = new WeakPropertyChangeSupport(this);

    protected final BaseProperty<Long> uid = new BaseProperty<>(getClass().getSimpleName() + "_uid",
            null, changeSupport);

    protected final BaseProperty<Date> created = new BaseProperty<>(getClass().getSimpleName() + "_created",
            null, changeSupport);

    protected final BaseProperty<Date> lastChanged = new BaseProperty<>(getClass().getSimpleName() + "_lastChanged",
            null, changeSupport);

    protected final BaseProperty<String> name = new BaseProperty<>(getClass().getSimpleName() + "_name",
            null, changeSupport);

    protected final ListProperty<Content> contents = new ListProperty<>(getClass().getSimpleName() + "_contents",
            new ArrayList<Content>(), changeSupport);

    /**
     * Must stay below every property field, since getProperties runs during field initialization
     * and would otherwise put null entries into the tracker.
     */
    protected transient PropertyChangeTracker propertyChangeTracker = new PropertyChangeTracker(getProperties());

    //region Constructors
    public ContentType() {
    }

    public ContentType(Long uid) {
        this();
        // Only the uid is set here; the other properties stay null until they are set or the
        // record is refreshed.
        this.uid.setInitialValue(uid);
    }

    public ContentType(Long uid, Date created, Date lastChanged, String name) {
        this();
        this.uid.setInitialValue(uid);
        this.created.setInitialValue(created);
        this.lastChanged.setInitialValue(lastChanged);
        this.name.setInitialValue(name);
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

        ContentType that = (ContentType) o;

        // Identity rests on uid alone. Two unsaved instances of this class (both uid null) compare
        // equal, and an instance's equality changes once a uid is assigned; keep in step with
        // hashCode.
        return getUid() != null ? getUid().equals(that.getUid()) : that.getUid() == null;

    }

    public WeakPropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    public List<Content> getContents() {
        // An empty list counts as not yet loaded, so a content type whose query returns no rows
        // runs the query again on every call. When detached and empty, this throws DaoException.
        if (contents.size() == 0) {
            __throwIfDetached();
            // The query runs outside the lock, and the size check is repeated inside it so that a
            // list filled by another thread in the meantime is not overwritten.
            List<Content> newContents = daoSession.getContentDao().findByContentTypeId(uid.getValue());
            synchronized (this) {
                if  (contents.size() == 0) {
                    contents.setInitialValue(newContents);
                }
            }
        }
        return contents.getValue();
    }

    public Date getCreated() {
        return created.getValue();
    }

    public WritableProperty<Date> getCreatedProperty() {
        return created;
    }

    public Date getLastChanged() {
        return lastChanged.getValue();
    }

    public WritableProperty<Date> getLastChangedProperty() {
        return lastChanged;
    }

    public String getName() {
        return name.getValue();
    }

    public WritableProperty<String> getNameProperty() {
        return name;
    }

    public WritableProperty<?>[] getProperties() {
        return new WritableProperty[]{uid, created, lastChanged, name, contents};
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
        // Returns 0 for a null uid, matching equals, under which all unsaved instances are equal.
        return getUid() != null ? getUid().hashCode() : 0;
    }

    public void refresh() {
        DaoManager.getInstance().getDao(ContentType.class).refresh(this);
    }

    /**
     * Holds the instance lock that guards the second check in getContents, so a reset cannot
     * interleave with the cache being filled.
     */
    public synchronized void resetContents() {
        contents.setValue(null);
    }

    public void setCreated(Date created) {
        this.created.setValue(created);
    }

    public void setLastChanged(Date lastChanged) {
        this.lastChanged.setValue(lastChanged);
    }

    public void setName(String name) {
        this.name.setValue(name);
    }

    public void setUid(Long uid) {
        this.uid.setValue(uid);
    }

    @Override
    public String toString() {
        return "ContentType{" +
                "uid=" + uid +
                ", created=" + created +
                ", lastChanged=" + lastChanged +
                ", name='" + name + '\'' +
                '}';
    }

    public void update() {
        DaoManager.getInstance().update(this);
    }
}
