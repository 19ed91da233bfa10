/*
 * Holds one profile record as observable properties sharing one change-support object, plus a
 * to-one link to a User. userId is the stored key, user is the loaded User, and user__resolvedKey
 * records which key user was loaded for. getUserProperty compares the stored key with the resolved
 * key and loads through the attached DAO session only when they differ. setUser and setUserId move
 * these three pieces of state in different ways. Persistence calls go through the DaoManager
 * singleton, and equality uses only uid.
 */
package de.velmevel.plakaat.domain;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.property.BaseProperty;
import de.velmevel.property.ObservableProperty;
import de.velmevel.property.PropertyChangeTracker;
import de.velmevel.property.WritableProperty;
import de.velmevel.util.events.WeakPropertyChangeSupport;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

public class Profile {

    /**
     * Declared before the properties for the same initializer-order reason: each property captures
     * this reference when it is constructed.
     */
    protected transient WeakPropertyChangeSupport changeSupport = new WeakPropertyChangeSupport(this);
    protected final BaseProperty<Long> uid = new BaseProperty<Long>(getClass().getSimpleName() + "_uid", null, changeSupport);
    protected final BaseProperty<Long> userId = new BaseProperty<Long>(getClass().getSimpleName() + "_userId", null, changeSupport);
    protected final BaseProperty<Date> created = new BaseProperty<Date>(getClass().getSimpleName() + "_created", null, changeSupport);
    protected final BaseProperty<String> descText = new BaseProperty<String>(getClass().getSimpleName() + "_descText", null, changeSupport);
    protected final BaseProperty<String> firstName = new BaseProperty<String>(getClass().getSimpleName() + "_firstName", null, changeSupport);
    protected final BaseProperty<Date> lastChanged = new BaseProperty<Date>(getClass().getSimpleName() + "_lastChanged", null, changeSupport);
    protected final BaseProperty<String> lastName = new BaseProperty<String>(getClass().getSimpleName() + "_lastName", null, changeSupport);
    /**
     * Listed in getProperties and tracked like the other fields, but filled only by
     * getUserProperty or setUser, never by a constructor.
     */
    protected final BaseProperty<User> user = new BaseProperty<User>(getClass().getSimpleName() + "_user", null, changeSupport);

    protected transient PropertyChangeTracker propertyChangeTracker;
    private transient de.velmevel.plakaat.dao.DaoSession daoSession;
    /**
     * A null value means no User has been resolved yet, which forces a load on the next
     * getUserProperty call.
     */
    private transient Long user__resolvedKey;

    public Profile() {
        // Builds the tracker over eight properties, including the relation holder user. All were
        // created by the field initializers that ran just before this line.
        propertyChangeTracker = new PropertyChangeTracker(getProperties());
    }

    public Profile(Long uid) {
        this();
        this.uid.setInitialValue(uid);
    };

    /**
     * There is no User parameter: user stays null until getUserProperty loads it or setUser sets
     * it.
     */
    public Profile(Long uid, Long userId, Date created, String descText, String firstName, Date lastChanged, String lastName) {
        this();
        this.uid.setInitialValue(uid);
        this.userId.setInitialValue(userId);
        this.created.setInitialValue(created);
        this.descText.setInitialValue(descText);
        this.firstName.setInitialValue(firstName);
        this.lastChanged.setInitialValue(lastChanged);
        this.lastName.setInitialValue(lastName);
    }

/** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(de.velmevel.plakaat.dao.DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    private void __throwIfDetached() {
        // Reached from getUserProperty when a load is needed but __setDaoSession was never called.
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public void delete() {
        // Delegates to the DaoManager singleton, so unlike getUserProperty it does not check for a
        // session.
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
        Profile that = (Profile) o;
        // Only uid decides equality. Two unsaved profiles with null uids compare equal, whatever
        // their names.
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

    public String getDescText() {
        return descText.getValue();
    }

    public WritableProperty<String> getDescTextProperty() {
        return descText;
    }

    public String getFirstName() {
        return firstName.getValue();
    }

    public WritableProperty<String> getFirstNameProperty() {
        return firstName;
    }

    public Date getLastChanged() {
        return lastChanged.getValue();
    }

    public WritableProperty<Date> getLastChangedProperty() {
        return lastChanged;
    }

    public String getLastName() {
        return lastName.getValue();
    }

    public WritableProperty<String> getLastNameProperty() {
        return lastName;
    }

    public WritableProperty<?>[] getProperties() {
         return new WritableProperty[] {
                uid,
                userId,
                created,
                descText,
                firstName,
                lastChanged,
                lastName,
                user};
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

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        // Delegates to getUserProperty, so reading the user may hit the database.
        return getUserProperty().getValue();
    }

    public Long getUserId() {
        return userId.getValue();
    }

    public WritableProperty<Long> getUserIdProperty() {
        return userId;
    }

    public ObservableProperty<User> getUserProperty() {
        Long userId = this.userId.getValue();
        // Example: resolved key 5, then setUserId(7) gives 7 ≠ 5, so load(7) runs. With a null
        // userId the resolved key is also null, so the check passes and the load runs on every
        // call.
        if (user__resolvedKey == null || !user__resolvedKey.equals(userId)) {
            __throwIfDetached();
            // The load runs outside the lock, and there is no recheck inside it, so with
            // concurrent callers the last one to finish wins.
            User userNew = daoSession.getUserDao().load(userId);
            synchronized (this) {
                // Uses setInitialValue, so a loaded User enters the property the same way
                // constructor values do, not through the setter path.
                this.user.setInitialValue(userNew);
                user__resolvedKey = userId;
            }
        }
        return this.user;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: the same uid gives the same hash, and a null uid gives 0.
        return (getUid() != null ? getUid().hashCode() : 0);
    }

    public void refresh() {
        DaoManager.getInstance().getDao(Profile.class).refresh(this);
    }

    public void setCreated(Date created) {
        this.created.setValue(created);
    }

    public void setDescText(String descText) {
        this.descText.setValue(descText);
    }

    public void setFirstName(String firstName) {
        this.firstName.setValue(firstName);
    }

    public void setLastChanged(Date lastChanged) {
        this.lastChanged.setValue(lastChanged);
    }

    public void setLastName(String lastName) {
        this.lastName.setValue(lastName);
    }

    public void setUid(Long uid) {
        this.uid.setValue(uid);
    }

    /** To-one relationship, set. */
    public void setUser(User user) {
        // Updates user, userId and the resolved key together under the same monitor as
        // getUserProperty. The next read then sees matching keys and returns this User without
        // loading. If the User has no uid yet, the key becomes null, so the next read loads again
        // and replaces it.
        synchronized (this) {
            this.user.setValue(user);
            userId.setValue(user == null ? null : user.getUid());
            user__resolvedKey = userId.getValue();
        }
    }

    /** To-one relationship, set. */
    public void setUserId(Long userId) {
        // Changes only the key. user and the resolved key are left alone, so the next
        // getUserProperty sees a mismatch and reloads.
        this.userId.setValue(userId);
    }

    @Override
    public String toString() {
        // Prints userId under the label "user", so printing never loads the User or needs a
        // session.
        return "Profile{" +
                "uid=" + uid +
                ", created=" + created +
                ", descText='" + descText + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastChanged=" + lastChanged +
                ", lastName='" + lastName + '\'' +
                ", user='" + userId + '\'' +
                '}';
    }

    public void update() {
        // Goes through the DaoManager singleton; the tracked property values are what it has to
        // work with.
        DaoManager.getInstance().update(this);
    }
}
