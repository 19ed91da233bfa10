/*
 * Holds one organizer record as a set of observable properties that all report through one shared
 * change-support object, and loads the related Content list from the attached DAO session on
 * demand. Field initializers build each property around changeSupport. Every constructor then runs
 * the no-arg constructor, so the PropertyChangeTracker exists over getProperties before any
 * initial value is applied. Loading contents needs __setDaoSession to have been called first.
 * delete, update and refresh go through the DaoManager singleton instead. Equality and hashing
 * rest only on uid.
 */
package de.velmevel.plakaat.domain;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.property.BaseProperty;
import de.velmevel.property.ListProperty;
import de.velmevel.property.PropertyChangeTracker;
import de.velmevel.property.WritableProperty;
import de.velmevel.util.events.WeakPropertyChangeSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Organizer {

    /**
     * Must stay above the property fields: instance initializers run in textual order, so a
     * property declared above this line would be handed null.
     */
    protected transient WeakPropertyChangeSupport changeSupport = new WeakPropertyChangeSupport(this);
    /**
     * Each property name is the runtime class's simple name plus the field, e.g. "Organizer_uid".
     * Because getClass() is used, a subclass would produce its own prefix.
     */
    protected final BaseProperty<Long> uid = new BaseProperty<Long>(getClass().getSimpleName() + "_uid", null, changeSupport);
    protected final BaseProperty<Date> created = new BaseProperty<Date>(getClass().getSimpleName() + "_created", null, changeSupport);
    protected final BaseProperty<Date> lastChanged = new BaseProperty<Date>(getClass().getSimpleName() + "_lastChanged", null, changeSupport);
    protected final BaseProperty<String> name = new BaseProperty<String>(getClass().getSimpleName() + "_name", null, changeSupport);
    protected final BaseProperty<String> stage = new BaseProperty<String>(getClass().getSimpleName() + "_stage", null, changeSupport);
    protected final BaseProperty<String> website = new BaseProperty<String>(getClass().getSimpleName() + "_website", null, changeSupport);
    /**
     * Starts as an empty list, and getContents treats "empty" as "not loaded yet".
     */
    protected final ListProperty<Content> contents = new ListProperty<Content>(getClass().getSimpleName() + "_contents", new ArrayList<Content>(), changeSupport);

    protected transient PropertyChangeTracker propertyChangeTracker;
    private transient de.velmevel.plakaat.dao.DaoSession daoSession;

    public Organizer() {
        // Calling getProperties here is valid because all field initializers have already run. The
        // tracker is built once and sees the same seven final property objects for the object's
        // whole life.
        propertyChangeTracker = new PropertyChangeTracker(getProperties());
    }

    public Organizer(Long uid) {
        this();
        // Constructors use setInitialValue, while the public setters use setValue, so
        // constructor-supplied values stay on a separate path from later edits.
        this.uid.setInitialValue(uid);
    };

    public Organizer(Long uid, Date created, Date lastChanged, String name, String stage, String website) {
        this();
        this.uid.setInitialValue(uid);
        this.created.setInitialValue(created);
        this.lastChanged.setInitialValue(lastChanged);
        this.name.setInitialValue(name);
        this.stage.setInitialValue(stage);
        this.website.setInitialValue(website);
    }

/** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(de.velmevel.plakaat.dao.DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    private void __throwIfDetached() {
        // Fires for any Organizer that was created with new and never given a session via
        // __setDaoSession.
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public void delete() {
        // Uses the DaoManager singleton rather than daoSession, so this does not require the
        // entity to be attached.
        DaoManager.getInstance().delete(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals an Organizer, even with
        // the same uid.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Organizer that = (Organizer) o;
        // Two instances whose uid is null (e.g. both not yet saved) compare equal.
        return this.getUid() != null ? this.getUid().equals(that.getUid()) : that.getUid() == null;
    }

    public WeakPropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Content> getContents() {
        // An organizer with no contents queries again on every call, because an empty result
        // leaves the size at 0.
        if (contents.size() == 0) {
            __throwIfDetached();
            // The query runs outside the lock, so two threads can both query. The recheck inside
            // the lock lets only the first result be stored.
            List<Content> contentsNew = daoSession.getContentDao().findByOrganizerId(uid.getValue());
            synchronized (this) {
                if (this.contents.size() == 0) {
                    this.contents.setInitialValue(contentsNew);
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
         // Returns a new array on each call, ordered like the field declarations.
         return new WritableProperty[] {
                uid,
                created,
                lastChanged,
                name,
                stage,
                website,
                contents};
    }

    public PropertyChangeTracker getPropertyChangeTracker() {
        return propertyChangeTracker;
    }

    public String getStage() {
        return stage.getValue();
    }

    public WritableProperty<String> getStageProperty() {
        return stage;
    }

    public Long getUid() {
        return uid.getValue();
    }

    public WritableProperty<Long> getUidProperty() {
        return uid;
    }

    public String getWebsite() {
        return website.getValue();
    }

    public WritableProperty<String> getWebsiteProperty() {
        return website;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null uid gives 0. Since setUid changes the hash, remove an instance
        // from hash-based collections before changing its uid.
        return (getUid() != null ? getUid().hashCode() : 0);
    }

    public void refresh() {
        DaoManager.getInstance().getDao(Organizer.class).refresh(this);
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetContents() {
        // Synchronized on the same monitor as the block in getContents, so a reset cannot
        // interleave with storing a query result.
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

    public void setStage(String stage) {
        this.stage.setValue(stage);
    }

    public void setUid(Long uid) {
        this.uid.setValue(uid);
    }

    public void setWebsite(String website) {
        this.website.setValue(website);
    }

    @Override
    public String toString() {
        // Concatenates the property objects themselves, so the text depends on BaseProperty's
        // toString. contents is left out, so printing never triggers a query.
        return "Organizer{" +
                "uid=" + uid +
                ", created=" + created +
                ", lastChanged=" + lastChanged +
                ", name='" + name + '\'' +
                ", stage='" + stage + '\'' +
                ", website='" + website + '\'' +
                '}';
    }

    public void update() {
        DaoManager.getInstance().update(this);
    }
}
