/*
 * Stores a content sub type's name and timestamps as observable properties on one shared
 * change-support object, with a PropertyChangeTracker over them. Its only relation, the list of
 * contents for this sub type, is queried lazily through the session set by __setDaoSession and
 * kept until reset. Persistence calls go through the DaoManager singleton.
 */
package de.velmevel.plakaat.domain;

import de.velmevel.property.BaseProperty;
import de.velmevel.property.ListProperty;
import de.velmevel.property.PropertyChangeTracker;
import de.velmevel.property.WritableProperty;
import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.util.events.WeakPropertyChangeSupport;
import de.velmevel.plakaat.dao.DaoSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class ContentSubType {
    
    protected   transient WeakPropertyChangeSupport changeSupport;
    protected final BaseProperty<Long> uid;
    protected final BaseProperty<Date> created;
    protected final BaseProperty<Date> lastChanged;
    protected final BaseProperty<String> name;
    protected final ListProperty<Content> contents;
    /**
     * Used only by getContents. There are no to-one relations here, so no resolved-key fields are
     * needed.
     */
    private transient DaoSession daoSession;
    protected transient PropertyChangeTracker propertyChangeTracker;

    public ContentSubType() {
        changeSupport = new WeakPropertyChangeSupport(this);

        // Prefixed with the runtime class name, so this one is "ContentSubType_uid".
        uid = new BaseProperty<Long>(getClass().getSimpleName() + "_uid", (Long)null, changeSupport);
        created = new BaseProperty<Date>(getClass().getSimpleName() + "_created", (Date)null, changeSupport);
        lastChanged = new BaseProperty<Date>(getClass().getSimpleName() + "_lastChanged", (Date)null, changeSupport);
        name = new BaseProperty<String>(getClass().getSimpleName() + "_name", (String)null, changeSupport);
        // Starts empty, which getContents reads as not yet loaded.
        contents = new ListProperty<Content>(getClass().getSimpleName() + "_contents", new ArrayList<Content>(), changeSupport);
        // Must remain the last step so that getProperties sees every assigned field.
        propertyChangeTracker = new PropertyChangeTracker(this.getProperties());
    }

    public ContentSubType(Long uid) {
        this();
        this.uid.setInitialValue(uid);
    }

    /**
     * Sets the four column values. The contents list is filled on first read.
     */
    public ContentSubType(Long uid, Date created, Date lastChanged, String name) {
        this();
        this.uid.setInitialValue(uid);
        this.created.setInitialValue(created);
        this.lastChanged.setInitialValue(lastChanged);
        this.name.setInitialValue(name);
    }
        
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

/**
 * To-many relationship, resolved on first access (and after reset).
 */
    public List<Content> getContents() {
        // An empty list means not loaded, so a sub type with no contents runs the query again on
        // each call.
        if (contents.size() == 0) {
            __throwIfDetached();
            de.velmevel.plakaat.dao.ContentDao targetDao = daoSession.getContentDao();
            // Queries contents by this sub type's uid, so the result reflects uid at the time of
            // the call.
            List<Content> contentsNew = targetDao.findByContentSubTypeId(uid.getValue());
            synchronized (this) {
                // Checked again under the lock so that a list filled by another thread during the
                // query is kept.
                if(contents.size() == 0) {
                    contents.setInitialValue(contentsNew);
                }
            }
        }
        return contents.getValue();
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetContents() {
        // Clears the cached list through setValue, unlike the loader's setInitialValue.
        contents.setValue(null);
    }

    /**
     * Must be set before getContents has to query, or it throws DaoException.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
    
    @Override
    public String toString() {
        // Uses each property's own toString. The contents list is omitted.
        return "ContentSubType{" +
                "uid=" + uid +
                ", created=" + created +
                ", lastChanged=" + lastChanged +
                ", name='" + name + '\'' +
                '}';
    }

    public void delete(){
        DaoManager.getInstance().delete(this);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        ContentSubType that = (ContentSubType) o;

        // Equal when the runtime classes match and the uids are equal, with two null uids counting
        // as equal.
        return this.getUid() != null ? this.getUid().equals(that.getUid()) : that.getUid() == null;

    }

    @Override
    public int hashCode() {
        // Hashes uid only, with 0 for null, consistent with equals.
        return this.getUid() != null ? this.getUid().hashCode() : 0;
    }

    public void update(){
        DaoManager.getInstance().update(this);
    }

    public WeakPropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    public PropertyChangeTracker getPropertyChangeTracker() {
        return propertyChangeTracker;
    }

    public WritableProperty<?>[] getProperties() {
        // Fresh array on each call: the four columns then the contents list, five entries in all.
        return new WritableProperty<?>[] {this.uid,this.created,this.lastChanged,this.name,this.contents};
    }

    public void refresh(){
        // Asks the DAO registered for this class to refresh the instance.
        DaoManager.getInstance().getDao(ContentSubType.class).refresh(this);
    }

}
