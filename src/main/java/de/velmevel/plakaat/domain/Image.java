/*
 * Holds one image record as a set of observable properties: scalar columns, two foreign keys with
 * their lazily loaded to-one objects, and a lazily loaded to-many list of scanned users. Every
 * property reports changes through one shared WeakPropertyChangeSupport, and a
 * PropertyChangeTracker is built over the full property array. Related objects are fetched through
 * a DaoSession that must first be attached with __setDaoSession; without it the lazy getters throw
 * DaoException whenever they need to query. delete, update and refresh go through the DaoManager
 * singleton instead, and identity for equals and hashCode is the uid alone.
 */
package de.velmevel.plakaat.domain;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.dao.DaoSession;
import de.velmevel.property.BaseProperty;
import de.velmevel.property.ListProperty;
import de.velmevel.property.ObservableProperty;
import de.velmevel.property.PropertyChangeTracker;
import de.velmevel.property.WritableProperty;
import de.velmevel.util.events.WeakPropertyChangeSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Image {

    /**
     * Declared before the properties because field initializers run in textual order; each
     * property below receives this instance at construction, so moving this line later would hand
     * them null. Transient, so Java serialization leaves it out.
     */
    protected transient WeakPropertyChangeSupport changeSupport = new WeakPropertyChangeSupport(this);

    /**
     * Each property name is the runtime simple class name plus the field, e.g. "Image_uid", so a
     * subclass gets its own prefix; every property starts with a null value.
     */
    protected final BaseProperty<Long> uid = new BaseProperty<Long>(getClass().getSimpleName() + "_uid", null, changeSupport);
    protected final BaseProperty<Long> uploadedUserId = new BaseProperty<Long>(getClass().getSimpleName() + "_uploadedUserId", null, changeSupport);
    protected final BaseProperty<Double> altitude = new BaseProperty<Double>(getClass().getSimpleName() + "_altitude", null, changeSupport);
    protected final BaseProperty<Date> created = new BaseProperty<Date>(getClass().getSimpleName() + "_created", null, changeSupport);
    protected final BaseProperty<Double> horizontalAccuracy = new BaseProperty<Double>(getClass().getSimpleName() + "_horizontalAccuracy", null, changeSupport);
    protected final BaseProperty<String> imageUuid = new BaseProperty<String>(getClass().getSimpleName() + "_imageUuid", null, changeSupport);
    protected final BaseProperty<Date> lastChanged = new BaseProperty<Date>(getClass().getSimpleName() + "_lastChanged", null, changeSupport);
    protected final BaseProperty<Double> latitude = new BaseProperty<Double>(getClass().getSimpleName() + "_latitude", null, changeSupport);
    protected final BaseProperty<Double> longitude = new BaseProperty<Double>(getClass().getSimpleName() + "_longitude", null, changeSupport);
    protected final BaseProperty<String> name = new BaseProperty<String>(getClass().getSimpleName() + "_name", null, changeSupport);
    protected final BaseProperty<String> recognizeId = new BaseProperty<String>(getClass().getSimpleName() + "_recognizeId", null, changeSupport);
    protected final BaseProperty<String> stage = new BaseProperty<String>(getClass().getSimpleName() + "_stage", null, changeSupport);
    protected final BaseProperty<Date> timestamp = new BaseProperty<Date>(getClass().getSimpleName() + "_timestamp", null, changeSupport);
    protected final BaseProperty<Double> verticalAccuracy = new BaseProperty<Double>(getClass().getSimpleName() + "_verticalAccuracy", null, changeSupport);
    /**
     * Foreign key for content; getContentProperty compares it with content__resolvedKey to decide
     * whether the loaded Content is stale.
     */
    protected final BaseProperty<Long> contentId = new BaseProperty<Long>(getClass().getSimpleName() + "_contentId", null, changeSupport);
    /**
     * Holds the User loaded for uploadedUserId; filled by getUploadedUserProperty or
     * setUploadedUser, not by the constructors.
     */
    protected final BaseProperty<User> uploadedUser = new BaseProperty<User>(getClass().getSimpleName() + "_uploadedUser", null, changeSupport);
    protected final BaseProperty<Content> content = new BaseProperty<Content>(getClass().getSimpleName() + "_content", null, changeSupport);
    /**
     * Starts as an empty list, and an empty size is what getScannedUsers treats as not yet loaded.
     */
    protected final ListProperty<User_scannedImages> scannedUsers = new ListProperty<User_scannedImages>(getClass().getSimpleName() + "_scannedUsers", new ArrayList<User_scannedImages>(), changeSupport);

    public Image() {
    }

    public Image(Long uid) {
        this();
        this.uid.setInitialValue(uid);
    }

    /**
     * Sets the fifteen column values through setInitialValue, the same call the lazy loaders use,
     * while the public setters use setValue; the relationship properties stay unset until first
     * accessed.
     */
    public Image(Long uid, Long uploadedUserId, Double altitude, Date created, Double horizontalAccuracy, String imageUuid, Date lastChanged, Double latitude, Double longitude, String name, String recognizeId, String stage, Date timestamp, Double verticalAccuracy, Long contentId) {
        this();
        this.uid.setInitialValue(uid);
        this.uploadedUserId.setInitialValue(uploadedUserId);
        this.altitude.setInitialValue(altitude);
        this.created.setInitialValue(created);
        this.horizontalAccuracy.setInitialValue(horizontalAccuracy);
        this.imageUuid.setInitialValue(imageUuid);
        this.lastChanged.setInitialValue(lastChanged);
        this.latitude.setInitialValue(latitude);
        this.longitude.setInitialValue(longitude);
        this.name.setInitialValue(name);
        this.recognizeId.setInitialValue(recognizeId);
        this.stage.setInitialValue(stage);
        this.timestamp.setInitialValue(timestamp);
        this.verticalAccuracy.setInitialValue(verticalAccuracy);
        this.contentId.setInitialValue(contentId);
    }

    /**
     * Goes through the DaoManager singleton rather than the daoSession field, so it does not pass
     * through __throwIfDetached.
     */
    public void delete() {
        DaoManager.getInstance().delete(this);
    }

    /**
     * Equality is by uid only and requires the exact same runtime class; two Image objects whose
     * uid is null compare equal, e.g. two freshly built instances that were never given a uid.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        Image image = (Image)o;
        return getUid() != null ? getUid().equals(image.getUid()) : image.getUid() == null;
    }

    public Double getAltitude() {
        return altitude.getValue();
    }

    public WritableProperty<Double> getAltitudeProperty() {
        return altitude;
    }

    public WeakPropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    /** Behaves like {@link #getContentProperty()} but unwraps and returns the value. */
    public Content getContent() {
        return getContentProperty().getValue();
    }

    public Long getContentId() {
        return contentId.getValue();
    }

    public WritableProperty<Long> getContentIdProperty() {
        return contentId;
    }
        /**
         * The contentId value that the content property currently matches; null when nothing has
         * been resolved or the resolved key was itself null.
         */
        private transient Long content__resolvedKey;

        /**
         * Reloads only when the resolved key is null or differs from contentId. Example: after
         * setContent with a Content of uid 7 both are 7, so the stored object is returned without
         * a query; a later setContentId(8) makes them differ and the next call loads uid 8. If
         * contentId is null the resolved key also ends up null, so each call queries again.
         */
        public ObservableProperty<Content> getContentProperty() {
            Long contentId = this.contentId.getValue();
            if(this.content__resolvedKey == null || !content__resolvedKey.equals(contentId)) {
                __throwIfDetached();
                // The DAO query runs outside the lock; only the write of value and resolved key is
                // synchronized, so that pair changes together with respect to setContent, which
                // locks the same monitor.
                Content contentProperty = daoSession.getContentDao().load(contentId);
                synchronized (this) {
                    content.setInitialValue(contentProperty);
                    this.content__resolvedKey = contentId;
                }
            }
            return content;
        }

    public Date getCreated() {
        return created.getValue();
    }

    public WritableProperty<Date> getCreatedProperty() {
        return created;
    }

    public Double getHorizontalAccuracy() {
        return horizontalAccuracy.getValue();
    }

    public WritableProperty<Double> getHorizontalAccuracyProperty() {
        return horizontalAccuracy;
    }

    public String getImageUuid() {
        return imageUuid.getValue();
    }

    public WritableProperty<String> getImageUuidProperty() {
        return imageUuid;
    }

    public Date getLastChanged() {
        return lastChanged.getValue();
    }

    public WritableProperty<Date> getLastChangedProperty() {
        return lastChanged;
    }

    public Double getLatitude() {
        return latitude.getValue();
    }

    public WritableProperty<Double> getLatitudeProperty() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude.getValue();
    }

    public WritableProperty<Double> getLongitudeProperty() {
        return longitude;
    }

    public String getName() {
        return name.getValue();
    }

    public WritableProperty<String> getNameProperty() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public WritableProperty<?>[] getProperties() {
        return (WritableProperty<?>[])new WritableProperty[]{
            uid,
            uploadedUserId,
            altitude,
            created,
            horizontalAccuracy,
            imageUuid,
            lastChanged,
            latitude,
            longitude,
            name,
            recognizeId,
            stage,
            timestamp,
            verticalAccuracy,
            contentId,
            uploadedUser,
            content,
            scannedUsers
        };
    }

    /**
     * Must stay after all property fields: this initializer calls getProperties, and placed above
     * them it would collect null entries.
     */
    protected transient PropertyChangeTracker propertyChangeTracker = new PropertyChangeTracker(getProperties());

    public PropertyChangeTracker getPropertyChangeTracker() {
        return propertyChangeTracker;
    }

    public String getRecognizeId() {
        return recognizeId.getValue();
    }

    public WritableProperty<String> getRecognizeIdProperty() {
        return recognizeId;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<User_scannedImages> getScannedUsers() {
        // An empty list counts as unloaded, so an image with no scanned users queries the DAO on
        // every call.
        if(scannedUsers.size() == 0) {
            __throwIfDetached();
            // Looks up the link rows by this image's uid; the query runs before taking the lock.
            List<User_scannedImages> scannedUsersNew = daoSession.getUserScannedImagesDao().findByScannedImagesUid(uid.getValue());
            synchronized (this) {
                // Checked again under the lock so a list filled by another thread in the meantime
                // is not overwritten.
                if(scannedUsers.size() == 0) {
                    scannedUsers.setInitialValue(scannedUsersNew);
                }
            }
        }
        return scannedUsers.getValue();
    }

    public String getStage() {
        return stage.getValue();
    }

    public WritableProperty<String> getStageProperty() {
        return stage;
    }

    public Date getTimestamp() {
        return timestamp.getValue();
    }

    public WritableProperty<Date> getTimestampProperty() {
        return timestamp;
    }

    public Long getUid() {
        return uid.getValue();
    }

    public WritableProperty<Long> getUidProperty() {
        return uid;
    }

    /** Behaves like {@link #getUploadedUserProperty()} but unwraps and returns the value. */
    public User getUploadedUser() {
        return getUploadedUserProperty().getValue();
    }

    public Long getUploadedUserId() {
        return uploadedUserId.getValue();
    }

    public WritableProperty<Long> getUploadedUserIdProperty() {
        return uploadedUserId;
    }
        private transient Long uploadedUser__resolvedKey;

        /**
         * Same resolution rule as getContentProperty, applied to uploadedUserId: setUploadedUser
         * with a User of uid 3 stores resolved key 3 and skips the query, while
         * setUploadedUserId(4) forces a load of 4 on the next call.
         */
        public ObservableProperty<User> getUploadedUserProperty() {
            Long uploadedUserId = this.uploadedUserId.getValue();
            if(this.uploadedUser__resolvedKey == null || !uploadedUser__resolvedKey.equals(uploadedUserId)) {
                __throwIfDetached();
                User uploadedUserProperty = daoSession.getUserDao().load(uploadedUserId);
                synchronized (this) {
                    uploadedUser.setInitialValue(uploadedUserProperty);
                    this.uploadedUser__resolvedKey = uploadedUserId;
                }
            }
            return uploadedUser;
        }

    public Double getVerticalAccuracy() {
        return verticalAccuracy.getValue();
    }

    public WritableProperty<Double> getVerticalAccuracyProperty() {
        return verticalAccuracy;
    }

    @Override
    public int hashCode() {
        // Matches equals: the uid's hash, or 0 when uid is null.
        return getUid() != null ? getUid().hashCode() : 0;
    }

    /** Convenient call for refreshing this entity through its DAO. */
    public void refresh() {
        // Looks up the DAO registered for Image.class in DaoManager and lets it reload this
        // instance.
        DaoManager.getInstance().getDao(Image.class).refresh(this);
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetScannedUsers() {
        // Synchronized on this like the guarded block in getScannedUsers, so a reset cannot land
        // between that inner size check and its setInitialValue.
        scannedUsers.setValue(null);
    }

    public void setAltitude(Double altitude) {
        this.altitude.setValue(altitude);
    }

    /**
     * Sets the to-one relationship together with its foreign key.
     */
    public void setContent(Content content) {
        // Value, foreign key and resolved key change together under the lock, and the resolved key
        // is read back from contentId so the two always agree. A Content without a uid leaves both
        // null, so the next getContentProperty queries the DAO instead of returning this object.
        synchronized (this) {
            this.content.setValue(content);
            contentId.setValue(content == null ? null : content.getUid());
            content__resolvedKey = this.contentId.getValue();
        }
    }

    /**
     * Changes only the key; the loaded Content stays in place until the next getContentProperty
     * sees the mismatch and reloads.
     */
    public void setContentId(Long contentId) {
        this.contentId.setValue(contentId);
    }

    public void setCreated(Date created) {
        this.created.setValue(created);
    }

    public void setHorizontalAccuracy(Double horizontalAccuracy) {
        this.horizontalAccuracy.setValue(horizontalAccuracy);
    }

    public void setImageUuid(String imageUuid) {
        this.imageUuid.setValue(imageUuid);
    }

    public void setLastChanged(Date lastChanged) {
        this.lastChanged.setValue(lastChanged);
    }

    public void setLatitude(Double latitude) {
        this.latitude.setValue(latitude);
    }

    public void setLongitude(Double longitude) {
        this.longitude.setValue(longitude);
    }

    public void setName(String name) {
        this.name.setValue(name);
    }

    public void setRecognizeId(String recognizeId) {
        this.recognizeId.setValue(recognizeId);
    }

    public void setStage(String stage) {
        this.stage.setValue(stage);
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp.setValue(timestamp);
    }

    public void setUid(Long uid) {
        this.uid.setValue(uid);
    }

    /**
     * Sets the to-one relationship together with its foreign key.
     */
    public void setUploadedUser(User uploadedUser) {
        // Same pattern as setContent for the uploader; passing null clears both the User and
        // uploadedUserId.
        synchronized (this) {
            this.uploadedUser.setValue(uploadedUser);
            uploadedUserId.setValue(uploadedUser == null ? null : uploadedUser.getUid());
            uploadedUser__resolvedKey = this.uploadedUserId.getValue();
        }
    }

    /**
     * Changes only the key; getUploadedUserProperty reloads on its next call because the resolved
     * key no longer matches.
     */
    public void setUploadedUserId(Long uploadedUserId) {
        this.uploadedUserId.setValue(uploadedUserId);
    }

    public void setVerticalAccuracy(Double verticalAccuracy) {
        this.verticalAccuracy.setValue(verticalAccuracy);
    }

    @Override
    public String toString() {
        // Concatenates the property objects themselves, so each field's text comes from the
        // property's own toString; the three relationship properties are left out, so printing
        // never touches the DAO.
        return "Image{" +
                "uid=" + uid +
                ", uploadedUserId=" + uploadedUserId +
                ", altitude=" + altitude +
                ", created=" + created +
                ", horizontalAccuracy=" + horizontalAccuracy +
                ", imageUuid='" + imageUuid + '\'' +
                ", lastChanged=" + lastChanged +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", name='" + name + '\'' +
                ", recognizeId='" + recognizeId + '\'' +
                ", stage='" + stage + '\'' +
                ", timestamp=" + timestamp +
                ", verticalAccuracy=" + verticalAccuracy +
                ", contentId=" + contentId +
                '}';
    }

    /**
     * Like delete, routed through DaoManager rather than the attached session.
     */
    public void update() {
        DaoManager.getInstance().update(this);
    }

    /**
     * Set through __setDaoSession and needed only by the lazy relationship getters; transient, so
     * serialization drops it.
     */
    private transient DaoSession daoSession;
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * Called just before a lazy query; a getter whose value is already resolved returns without
     * reaching this check.
     */
    private void __throwIfDetached() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
