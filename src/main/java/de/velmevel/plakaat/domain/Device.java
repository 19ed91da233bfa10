/*
 * Holds one device record (identifiers, tokens, type and version strings, timestamps, name) as
 * observable properties, with a to-one link to a User that is resolved from userId on demand.
 * userId is the stored foreign key, and the user property caches the loaded User. userResolvedKey
 * remembers which key that cache belongs to, so a changed userId makes the next getUser load again
 * through the attached DaoSession. setUser writes key, cache and resolved key together under the
 * instance lock. A PropertyChangeTracker is built over getProperties at construction, and
 * persistence goes through the DaoManager singleton.
 */
package de.velmevel.plakaat.domain;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.property.BaseProperty;
import de.velmevel.property.ObservableProperty;
import de.velmevel.property.PropertyChangeTracker;
import de.velmevel.property.WritableProperty;
import de.velmevel.plakaat.dao.DaoSession;
import de.velmevel.util.events.WeakPropertyChangeSupport;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

public class Device {

    /**
     * Transient, so it is dropped by default Java serialization; the user link cannot be resolved
     * until __setDaoSession is called again.
     */
    private transient DaoSession daoSession;

    /**
     * Declared before the properties because each of them is built with it, and field initializers
     * run in declaration order.
     */
    protected transient WeakPropertyChangeSupport changeSupport = new WeakPropertyChangeSupport(this);

    protected final BaseProperty<Long> uid = new BaseProperty<>(getClass().getSimpleName() + "_uid",
            null, changeSupport);

    protected final BaseProperty<Long> userId = new BaseProperty<>(getClass().getSimpleName() + "_userId",
            null, changeSupport);

    protected final BaseProperty<Date> created = new BaseProperty<>(getClass().getSimpleName() + "_created",
            null, changeSupport);

    protected final BaseProperty<String> deviceId = new BaseProperty<>(getClass().getSimpleName() + "_deviceId",
            null, changeSupport);

    protected final BaseProperty<String> deviceToken = new BaseProperty<>(getClass().getSimpleName() + "_deviceToken",
            null, changeSupport);

    protected final BaseProperty<String> deviceTypeStr = new BaseProperty<>(getClass().getSimpleName() + "_deviceTypeStr",
            null, changeSupport);

    protected final BaseProperty<String> deviceVersion = new BaseProperty<>(getClass().getSimpleName() + "_deviceVersion",
            null, changeSupport);

    protected final BaseProperty<Date> lastChanged = new BaseProperty<>(getClass().getSimpleName() + "_lastChanged",
            null, changeSupport);

    protected final BaseProperty<String> name = new BaseProperty<>(getClass().getSimpleName() + "_name",
            null, changeSupport);

    protected final BaseProperty<String> token = new BaseProperty<>(getClass().getSimpleName() + "_token",
            null, changeSupport);

    /**
     * Cached User for the current userId. It is filled only by getUserProperty or setUser and is
     * never loaded at construction.
     */
    protected final BaseProperty<User> user = new BaseProperty<>(getClass().getSimpleName() + "_user",
            null, changeSupport);

    /**
     * The userId value that the cached user was loaded or set for. It is null both before any
     * resolution and after resolving a null key.
     */
    private transient Long userResolvedKey;

    /**
     * Must follow all property fields, because getProperties is called during field initialization
     * and earlier fields would still be null.
     */
    protected transient PropertyChangeTracker propertyChangeTracker = new PropertyChangeTracker(getProperties());

    //region Constructors
    public Device() {
    }

    public Device(Long uid) {
        this();
        this.uid.setInitialValue(uid);
    }

    /**
     * Takes the stored columns only, so the user reference stays unresolved until it is first
     * read.
     */
    public Device(Long uid, Long userId, Date created, String deviceId, String deviceToken, String deviceTypeStr, String deviceVersion, Date lastChanged, String name, String token) {
        this();
        this.uid.setInitialValue(uid);
        this.userId.setInitialValue(userId);
        this.created.setInitialValue(created);
        this.deviceId.setInitialValue(deviceId);
        this.deviceToken.setInitialValue(deviceToken);
        this.deviceTypeStr.setInitialValue(deviceTypeStr);
        this.deviceVersion.setInitialValue(deviceVersion);
        this.lastChanged.setInitialValue(lastChanged);
        this.name.setInitialValue(name);
        this.token.setInitialValue(token);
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

        Device device = (Device) o;

        // Equality uses uid alone, so two unsaved devices (uid null) are equal; hashCode follows
        // the same rule.
        return getUid() != null ? getUid().equals(device.getUid()) : device.getUid() == null;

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

    public String getDeviceId() {
        return deviceId.getValue();
    }

    public WritableProperty<String> getDeviceIdProperty() {
        return deviceId;
    }

    public String getDeviceToken() {
        return deviceToken.getValue();
    }

    public WritableProperty<String> getDeviceTokenProperty() {
        return deviceToken;
    }

    public String getDeviceTypeStr() {
        return deviceTypeStr.getValue();
    }

    public WritableProperty<String> getDeviceTypeStrProperty() {
        return deviceTypeStr;
    }

    public String getDeviceVersion() {
        return deviceVersion.getValue();
    }

    public WritableProperty<String> getDeviceVersionProperty() {
        return deviceVersion;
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
        return new WritableProperty[]{uid, userId, created, deviceId, deviceToken, deviceTypeStr, deviceVersion, lastChanged, name, token, user};
    }

    public PropertyChangeTracker getPropertyChangeTracker() {
        return propertyChangeTracker;
    }

    public String getToken() {
        return token.getValue();
    }

    public WritableProperty<String> getTokenProperty() {
        return token;
    }

    public Long getUid() {
        return uid.getValue();
    }

    public WritableProperty<Long> getUidProperty() {
        return uid;
    }

    /**
     * May query the database, and throws DaoException when detached and the cached key no longer
     * matches userId.
     */
    public User getUser() {
        return getUserProperty().getValue();
    }

    public Long getUserId() {
        return userId.getValue();
    }

    public WritableProperty<Long> getUserIdProperty() {
        return userId;
    }

    public ObservableProperty<User> getUserProperty() {
        Long __key = this.userId.getValue();
        // Reloads when nothing has been resolved yet or userId has changed since. With resolved
        // key 7 and userId 7, the cache is returned. After setUserId(9), the mismatch forces a
        // load of 9. While userId is null, the resolved key also stays null, so the load repeats
        // on every call.
        if (userResolvedKey == null || !userResolvedKey.equals(__key)) {
            __throwIfDetached();
            // The load happens outside the lock; the cached User and its key are then written
            // together inside it, so readers never see one without the other.
            User userLoaded = daoSession.getUserDao().load(__key);
            synchronized (this) {
                this.user.setInitialValue(userLoaded);
                userResolvedKey = __key;
            }
        }
        return this.user;
    }

    @Override
    public int hashCode() {
        return getUid() != null ? getUid().hashCode() : 0;
    }

    /**
     * Goes through DaoManager and does not consult the daoSession field, so it is not guarded by
     * __throwIfDetached.
     */
    public void refresh() {
        DaoManager.getInstance().getDao(Device.class).refresh(this);
    }

    public void setCreated(Date created) {
        this.created.setValue(created);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId.setValue(deviceId);
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken.setValue(deviceToken);
    }

    /**
     * An alias that writes the same deviceTypeStr property.
     */
    public void setDeviceType(String deviceType) {
        setDeviceTypeStr(deviceType);
    }

    public void setDeviceTypeStr(String deviceTypeStr) {
        this.deviceTypeStr.setValue(deviceTypeStr);
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion.setValue(deviceVersion);
    }

    public void setLastChanged(Date lastChanged) {
        this.lastChanged.setValue(lastChanged);
    }

    public void setName(String name) {
        this.name.setValue(name);
    }

    public void setToken(String token) {
        this.token.setValue(token);
    }

    public void setUid(Long uid) {
        this.uid.setValue(uid);
    }

    /**
     * Updates user, userId and userResolvedKey in one synchronized step, so the next
     * getUserProperty returns this object without a load. Passing null clears the key as well.
     */
    public void setUser(User user) {
        synchronized (this) {
            this.user.setValue(user);
            this.userId.setValue(user == null ? null : user.getUid());
            userResolvedKey = this.userId.getValue();
        }
    }

    /**
     * Changes only the key; the cached user remains until the next getUserProperty sees the
     * mismatch and reloads.
     */
    public void setUserId(Long userId) {
        this.userId.setValue(userId);
    }

    @Override
    public String toString() {
        // When detached, prints userId instead of calling getUser, which could throw DaoException.
        // When attached, building this string may trigger a User load.
        return "Device{" +
                "uid=" + uid +
                ", userId=" + userId +
                ", created=" + created +
                ", deviceId='" + deviceId + '\'' +
                ", deviceToken='" + deviceToken + '\'' +
                ", deviceTypeStr='" + deviceTypeStr + '\'' +
                ", deviceVersion='" + deviceVersion + '\'' +
                ", lastChanged=" + lastChanged +
                ", name='" + name + '\'' +
                ", user='" + (daoSession == null ? userId : getUser()) + '\'' +
                '}';
    }

    public void update() {
        DaoManager.getInstance().update(this);
    }
}
