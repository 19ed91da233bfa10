/*
 * Represents one client record with five observable scalar properties and a lazily loaded list of
 * its users, using the same property, tracker and uid-based identity pattern as BillingPlatform.
 * The users list is fetched through the attached DaoSession by the client's uid, while delete,
 * update and refresh go through the DaoManager singleton. The list is filled only on demand, and
 * toString may be what fills it.
 */
package de.velmevel.plakaat.domain;

import de.velmevel.plakaat.dao.DaoSession;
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

public class Client {

    private transient DaoSession daoSession;

    /**
     * Created before the properties below so each of them receives a non-null change support.
     */
    protected transient WeakPropertyChangeSupport changeSupport = new WeakPropertyChangeSupport(this);

    protected final BaseProperty<Long> uid = new BaseProperty<>((getClass().getSimpleName() + "_uid"), (Long) null, changeSupport);
    protected final BaseProperty<java.util.Date> created = new BaseProperty<>((getClass().getSimpleName() + "_created"), (java.util.Date) null, changeSupport);
    protected final BaseProperty<java.util.Date> lastChanged = new BaseProperty<>((getClass().getSimpleName() + "_lastChanged"), (java.util.Date) null, changeSupport);
    protected final BaseProperty<java.lang.String> name = new BaseProperty<>((getClass().getSimpleName() + "_name"), (java.lang.String) null, changeSupport);
    protected final BaseProperty<java.lang.String> stage = new BaseProperty<>((getClass().getSimpleName() + "_stage"), (java.lang.String) null, changeSupport);
    /**
     * An empty list stands for not loaded; getUsers fills it from the database.
     */
    protected final ListProperty<User> users = new ListProperty<>((getClass().getSimpleName() + "_users"), new ArrayList<>(), changeSupport);

    protected transient PropertyChangeTracker propertyChangeTracker;

    public Client() {
        // Registers uid, created, lastChanged, name, stage and users with the tracker, in that
        // order.
        propertyChangeTracker = new PropertyChangeTracker(getProperties());
    }

    public Client(java.lang.Long uid) {
        this();
        this.uid.setInitialValue(uid);
    }

    public Client(java.lang.Long uid, java.util.Date created, java.util.Date lastChanged, java.lang.String name, java.lang.String stage) {
        this();
        this.uid.setInitialValue(uid);
        this.created.setInitialValue(created);
        this.lastChanged.setInitialValue(lastChanged);
        this.name.setInitialValue(name);
        this.stage.setInitialValue(stage);
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    private void __throwIfDetached() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public void delete() {
        DaoManager.getInstance().delete(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Client client = (Client) o;

        // Equality rests on uid alone, so two unsaved clients with null uids compare equal.
        return getUid() != null ? getUid().equals(client.getUid()) : client.getUid() == null;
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
        return new WritableProperty<?>[]{uid, created, lastChanged, name, stage, users};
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

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<User> getUsers() {
        // Looks users up by this client's uid through UserDao.findByClientId. A detached instance
        // throws before the query, and the query runs outside the lock. The result is stored only
        // if the list is still empty when the lock is held, and a client with no users queries
        // again on every call.
        if (users.size() == 0) {
            __throwIfDetached();
            List<User> usersNew = daoSession.getUserDao().findByClientId(uid.getValue());
            synchronized (this) {
                if (users.size() == 0) {
                    users.setInitialValue(usersNew);
                }
            }
        }
        return users.getValue();
    }

    @Override
    public int hashCode() {
        // Consistent with equals: 0 for a null uid, otherwise the uid's hash.
        return getUid() != null ? getUid().hashCode() : 0;
    }

    public void refresh() {
        DaoManager.getInstance().getDao(Client.class).refresh(this);
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetUsers() {
        // Takes the same monitor as the second check in getUsers, so a reset cannot interleave
        // with that store.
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

    public void setStage(String stage) {
        this.stage.setValue(stage);
    }

    public void setUid(Long uid) {
        this.uid.setValue(uid);
    }

    @Override
    public String toString() {
        // Unlike the scalar fields, users is printed through getUsers when a session is attached,
        // which can run a database query. A detached instance prints the property object without
        // loading.
        return "Client{" +
                "uid=" + uid +
                ", created=" + created +
                ", lastChanged=" + lastChanged +
                ", name='" + name + '\'' +
                ", stage='" + stage + '\'' +
                ", users='" + (daoSession == null ? users : getUsers()) + '\'' +
                '}';
    }

    public void update() {
        // Writes through the DaoManager singleton rather than the attached session.
        DaoManager.getInstance().update(this);
    }

}
