/*
 * Holds one role record as observable properties sharing one change-support object, plus a lazily
 * loaded list of its Users. getUsers fills the list from the attached DAO session the first time
 * it is read while empty. resetUsers clears the list under the same monitor. Persistence calls go
 * through the DaoManager singleton, and equality and hashing use only uid.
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

public class Role {

    protected transient WeakPropertyChangeSupport changeSupport = new WeakPropertyChangeSupport(this);
    protected final BaseProperty<Long> uid = new BaseProperty<Long>(getClass().getSimpleName() + "_uid", null, changeSupport);
    protected final BaseProperty<Date> created = new BaseProperty<Date>(getClass().getSimpleName() + "_created", null, changeSupport);
    protected final BaseProperty<Date> lastChanged = new BaseProperty<Date>(getClass().getSimpleName() + "_lastChanged", null, changeSupport);
    protected final BaseProperty<String> name = new BaseProperty<String>(getClass().getSimpleName() + "_name", null, changeSupport);
    /**
     * Starts as an empty list, and getUsers reads "empty" as "not loaded yet".
     */
    protected final ListProperty<User> users = new ListProperty<User>(getClass().getSimpleName() + "_users", new ArrayList<User>(), changeSupport);

    protected transient PropertyChangeTracker propertyChangeTracker;
    private transient de.velmevel.plakaat.dao.DaoSession daoSession;

    public Role() {
        // Builds the tracker over five properties, including the users list.
        propertyChangeTracker = new PropertyChangeTracker(getProperties());
    }

    public Role(Long uid) {
        this();
        this.uid.setInitialValue(uid);
    };

    /**
     * No users parameter: the list is loaded later by getUsers.
     */
    public Role(Long uid, Date created, java.util.Date lastChanged, String name) {
        this();
        this.uid.setInitialValue(uid);
        this.created.setInitialValue(created);
        this.lastChanged.setInitialValue(lastChanged);
        this.name.setInitialValue(name);
    }

/** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(de.velmevel.plakaat.dao.DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    private void __throwIfDetached() {
        // Fires when getUsers needs a query but __setDaoSession was never called.
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public void delete() {
        DaoManager.getInstance().delete(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Role that = (Role) o;
        // Exact-class check plus uid. Two roles with null uids compare equal.
        return this.getUid() != null ? this.getUid().equals(that.getUid()) : that.getUid() == null;
    }

    public WeakPropertyChangeSupport getChangeSupport() {
        return changeSupport;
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
         return new WritableProperty[] {
                uid,
                created,
                lastChanged,
                name,
                users};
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

    /** To-many relationship, resolved on first access (and after reset). */
    public List<User> getUsers() {
        // A role with no users queries again on every call, because the empty result keeps the
        // size at 0.
        if (users.size() == 0) {
            __throwIfDetached();
            // The query runs outside the lock; the recheck below stores only the first result when
            // two threads race.
            List<User> usersNew = daoSession.getUserDao().findByRoleId(uid.getValue());
            synchronized (this) {
                if (this.users.size() == 0) {
                    this.users.setInitialValue(usersNew);
                }
            }
        }
        return users.getValue();
    }

    @Override
    public int hashCode() {
        // A null uid gives 0, matching equals. Changing uid through setUid changes the hash.
        return (getUid() != null ? getUid().hashCode() : 0);
    }

    public void refresh() {
        DaoManager.getInstance().getDao(Role.class).refresh(this);
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetUsers() {
        // Shares the object's monitor with the block in getUsers, so a reset and a store cannot
        // overlap.
        users.setValue(null);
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
        // When a session is attached, this calls getUsers, so printing a role can run a database
        // query. When detached, it prints the raw property instead, which avoids the DaoException.
        return "Role{" +
                "uid=" + uid +
                ", created=" + created +
                ", lastChanged=" + lastChanged +
                ", name='" + name + '\'' +
                ", users='" + (daoSession == null ? users : getUsers()) + '\'' +
                '}';
    }

    public void update() {
        // Delegates to the DaoManager singleton without checking for a session.
        DaoManager.getInstance().update(this);
    }
}
