/*
 * Join row that pairs a scanned user's uid with a scanned image's uid; User.getScannedImages loads
 * these rows by the user side. It holds just the two ids as properties on one change-support
 * object, plus a tracker over them, and resolves no related objects. Equality and hashing depend
 * on both ids together, and persistence calls go through the DaoManager singleton.
 */
package de.velmevel.plakaat.domain;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.dao.DaoSession;
import de.velmevel.property.BaseProperty;
import de.velmevel.property.PropertyChangeTracker;
import de.velmevel.property.WritableProperty;
import de.velmevel.util.events.WeakPropertyChangeSupport;

import org.greenrobot.greendao.DaoException;

public class User_scannedImages {

    protected transient WeakPropertyChangeSupport changeSupport = new WeakPropertyChangeSupport(this);

    /**
     * User-side id; User queries rows by this value via findByScannedUsersUid.
     */
    protected final BaseProperty<Long> scannedUsers_uid = new BaseProperty<>(getClass().getSimpleName() + "_scannedUsers_uid", null , changeSupport);
    protected final BaseProperty<Long> scannedImages_uid = new BaseProperty<>(getClass().getSimpleName() + "_scannedImages_uid", null , changeSupport);

    private transient DaoSession daoSession;

    /**
     * Declared after both id properties, so the array from getProperties() holds initialized
     * fields.
     */
    protected transient PropertyChangeTracker propertyChangeTracker = new PropertyChangeTracker(getProperties());

    public User_scannedImages() {
    }

    /**
     * Seeds both ids with setInitialValue; the no-argument constructor leaves both null.
     */
    public User_scannedImages(Long scannedUsers_uid, Long scannedImages_uid) {
        this();
        this.scannedUsers_uid.setInitialValue(scannedUsers_uid);
        this.scannedImages_uid.setInitialValue(scannedImages_uid);
    }


    public void delete() {
        DaoManager.getInstance().delete(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User_scannedImages that = (User_scannedImages) o;

        if (getScannedUsers_uid() != null ? !getScannedUsers_uid().equals(that.getScannedUsers_uid()) : that.getScannedUsers_uid() != null)
            return false;
        if (getScannedImages_uid() != null ? !getScannedImages_uid().equals(that.getScannedImages_uid()) : that.getScannedImages_uid() != null)
            return false;

        return true;
    }

    public WeakPropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    public WritableProperty<?>[] getProperties() {
        return new WritableProperty<?>[] {
                scannedUsers_uid,
                scannedImages_uid
        };
    }

    public PropertyChangeTracker getPropertyChangeTracker() {
        return propertyChangeTracker;
    }

    public Long getScannedImages_uid() {
        return scannedImages_uid.getValue();
    }

    public WritableProperty<Long> getScannedImages_uidProperty() {
        return scannedImages_uid;
    }

    public Long getScannedUsers_uid() {
        return scannedUsers_uid.getValue();
    }

    public WritableProperty<Long> getScannedUsers_uidProperty() {
        return scannedUsers_uid;
    }

    @Override
    public int hashCode() {
        // Order-dependent combination: ids 1 and 2 give 31 * 1 + 2 = 33, while swapped ids give 31
        // * 2 + 1 = 63, because Long.hashCode of a small non-negative value is the value itself.
        int result = getScannedUsers_uid() != null ? getScannedUsers_uid().hashCode() : 0;
        result = 31 * result + (getScannedImages_uid() != null ? getScannedImages_uid().hashCode() : 0);
        return result;
    }

    public void refresh() {
        // Reloads both ids through the DAO DaoManager returns for this join class.
        DaoManager.getInstance().getDao(User_scannedImages.class).refresh(this);
    }

    public void setScannedImages_uid(Long scannedImages_uid) {
        this.scannedImages_uid.setValue(scannedImages_uid);
    }

    public void setScannedUsers_uid(Long scannedUsers_uid) {
        this.scannedUsers_uid.setValue(scannedUsers_uid);
    }

    @Override
    public String toString() {
        return "User_scannedImages{" +
                "scannedUsers_uid=" + scannedUsers_uid +
                ", scannedImages_uid=" + scannedImages_uid +
                '}';
    }

    public void update() {
        DaoManager.getInstance().update(this);
    }

    private void __throwIfDetached() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
