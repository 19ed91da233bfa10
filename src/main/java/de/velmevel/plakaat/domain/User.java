/*
 * Persistent user entity whose columns and relations each live in a property object, and all of
 * those share one change-support instance, so listeners and the change tracker see every field
 * through the same channel. Profile, role and client are stored as foreign-key ids. The matching
 * objects are fetched lazily from the attached DaoSession and cached until the id changes. Four
 * to-many lists are filled by DAO queries on first read. A session must be handed in through
 * __setDaoSession before any relation getter can load, while delete, update and refresh go through
 * the DaoManager singleton instead.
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

public class User {

    /**
     * Must stay above the property fields, because each of their initializers passes this object
     * in and Java runs field initializers in textual order.
     */
    protected transient WeakPropertyChangeSupport changeSupport = new WeakPropertyChangeSupport(this);

    /**
     * Each property name is prefixed with the runtime class's simple name, so for a plain User
     * this one is "User_uid"; a subclass would get its own prefix.
     */
    protected final BaseProperty<Long> uid = new BaseProperty<>(getClass().getSimpleName() + "_uid", null , changeSupport);
    protected final BaseProperty<Long> profileId = new BaseProperty<>(getClass().getSimpleName() + "_profileId", null , changeSupport);
    protected final BaseProperty<Boolean> active = new BaseProperty<>(getClass().getSimpleName() + "_active", null , changeSupport);
    protected final BaseProperty<Boolean> admin = new BaseProperty<>(getClass().getSimpleName() + "_admin", null , changeSupport);
    protected final BaseProperty<Date> created = new BaseProperty<>(getClass().getSimpleName() + "_created", null , changeSupport);
    protected final BaseProperty<String> language = new BaseProperty<>(getClass().getSimpleName() + "_language", null , changeSupport);
    protected final BaseProperty<Date> lastChanged = new BaseProperty<>(getClass().getSimpleName() + "_lastChanged", null , changeSupport);
    protected final BaseProperty<String> mail = new BaseProperty<>(getClass().getSimpleName() + "_mail", null , changeSupport);
    protected final BaseProperty<String> password = new BaseProperty<>(getClass().getSimpleName() + "_password", null , changeSupport);
    protected final BaseProperty<String> phone = new BaseProperty<>(getClass().getSimpleName() + "_phone", null , changeSupport);
    protected final BaseProperty<Long> roleId = new BaseProperty<>(getClass().getSimpleName() + "_roleId", null , changeSupport);
    protected final BaseProperty<Long> clientId = new BaseProperty<>(getClass().getSimpleName() + "_clientId", null , changeSupport);

    private transient DaoSession daoSession;
    protected final BaseProperty<Profile> profile =
            new BaseProperty<Profile>(getClass().getSimpleName() + "_profile", null , changeSupport);
    /**
     * Id the cached profile was loaded for; null means nothing is resolved yet.
     */
    private transient Long profile__resolvedKey;
    /**
     * Reloads only when profileId no longer matches the last resolved id. Example: after a load
     * for id 5, setProfileId(7) makes the next call fetch id 7, and later calls with 7 reuse the
     * cache. A null id is never treated as resolved, so every call while profileId is null goes to
     * the DAO again and needs an attached session.
     */
    public ObservableProperty<Profile> getProfileProperty() {
        Long __key = (Long) profileId.getValue();
        if (profile__resolvedKey == null || !profile__resolvedKey.equals(__key)) {
            // Throws DaoException when no session was set, before daoSession is dereferenced.
            __throwIfDetached();
            Profile profileNew = daoSession.getProfileDao().load(__key);
            // The DAO load runs outside the lock; only the cached value and its key are written
            // together under it.
            synchronized (this) {
                profile.setInitialValue(profileNew);
                profile__resolvedKey = __key;
            }
        }
        return profile;
    }
    public Profile getProfile() {
        return getProfileProperty().getValue();
    }
    public WritableProperty<Long> getProfileIdProperty() {
        return profileId;
    }
    public Long getProfileId() {
        return profileId.getValue();
    }
    public void setProfileId(Long profileId) {
        this.profileId.setValue(profileId);
    }
    /**
     * Stores the object, copies its uid into profileId and marks that uid as resolved, so the next
     * getProfile returns this instance without a load. With null, both id and resolved key become
     * null, so the next getProfile queries again.
     */
    public void setProfile(Profile profile) {
        synchronized (this) {
            this.profile.setValue(profile);
            profileId.setValue(profile == null ? null : profile.getUid());
            profile__resolvedKey = profileId.getValue();
        }
    }

    private transient Long role__resolvedKey;
    protected final BaseProperty<Role> role = new BaseProperty<Role>(getClass().getSimpleName() + "_role", null , changeSupport);
    /**
     * Same lazy scheme as getProfileProperty, keyed on roleId and role__resolvedKey.
     */
    public ObservableProperty<Role> getRoleProperty() {
        Long __key = (Long) roleId.getValue();
        if (role__resolvedKey == null || !role__resolvedKey.equals(__key)) {
            __throwIfDetached();
            Role roleNew = daoSession.getRoleDao().load(__key);
            synchronized (this) {
                role.setInitialValue(roleNew);
                role__resolvedKey = __key;
            }
        }
        return role;
    }
    public Role getRole() {
        return getRoleProperty().getValue();
    }

    public WritableProperty<Long> getRoleIdProperty() {
        return roleId;
    }
    public Long getRoleId() {
        return roleId.getValue();
    }
    public void setRoleId(Long roleId) {
        this.roleId.setValue(roleId);
    }
    /**
     * Keeps role, roleId and the resolved key in step under one lock, as setProfile does.
     */
    public void setRole(Role role) {
        synchronized (this) {
            this.role.setValue(role);
            roleId.setValue(role == null ? null : role.getUid());
            role__resolvedKey = roleId.getValue();
        }
    }

    private transient Long client__resolvedKey;
    protected final BaseProperty<Client> client = new BaseProperty<Client>(getClass().getSimpleName() + "_client", null , changeSupport);
    /**
     * Same lazy scheme, keyed on clientId and client__resolvedKey.
     */
    public ObservableProperty<Client> getClientProperty() {
        Long __key = (Long) clientId.getValue();
        if (client__resolvedKey == null || !client__resolvedKey.equals(__key)) {
            __throwIfDetached();
            Client clientNew = daoSession.getClientDao().load(__key);
            synchronized (this) {
                client.setInitialValue(clientNew);
                client__resolvedKey = __key;
            }
        }
        return client;
    }
    public Client getClient() {
        return getClientProperty().getValue();
    }

    public WritableProperty<Long> getClientIdProperty() {
        return clientId;
    }
    public Long getClientId() {
        return clientId.getValue();
    }
    public void setClientId(Long clientId) {
        this.clientId.setValue(clientId);
    }
    /**
     * Keeps client, clientId and the resolved key in step, so the next getClient needs no load.
     */
    public void setClient(Client client) {
        synchronized (this) {
            this.client.setValue(client);
            clientId.setValue(client == null ? null : client.getUid());
            client__resolvedKey = clientId.getValue();
        }
    }

    /**
     * Relation lists start empty, and an empty list is what the matching getter takes as not yet
     * loaded.
     */
    protected final ListProperty<Device> devices = new ListProperty<Device>(getClass().getSimpleName() + "_devices",
            new ArrayList<Device>(), changeSupport);

    protected final ListProperty<User_scannedImages> scannedImages = new ListProperty<User_scannedImages>(getClass().getSimpleName() + "_scannedImages",
            new ArrayList<User_scannedImages>(), changeSupport);

    protected final ListProperty<Image> uploadedImages = new ListProperty<Image>(getClass().getSimpleName() + "_uploadedImages",
            new ArrayList<Image>(), changeSupport);

    protected final ListProperty<UserContent> userContents = new ListProperty<UserContent>(getClass().getSimpleName() + "_userContents",
            new ArrayList<UserContent>(), changeSupport);

    /**
     * Built from getProperties() during field initialization, so it must stay below every property
     * field; a field declared after it would still be null in the array handed to the tracker.
     */
    protected transient PropertyChangeTracker propertyChangeTracker = new PropertyChangeTracker(getProperties());

    public User() {
    }

    /**
     * Seeds the uid through setInitialValue, the same call the lazy loaders use for fetched
     * values, rather than the setValue used by setUid.
     */
    public User(Long uid) {
        this();
        this.uid.setInitialValue(uid);
    }

    /**
     * Full-row constructor: every column is seeded with setInitialValue, and the relation objects
     * stay unresolved until their getters run.
     */
    public User(Long uid, Long profileId, Boolean active, Boolean admin, Date created, String language, Date lastChanged, String mail, String password, String phone, Long roleId, Long clientId) {
        this();
        this.uid.setInitialValue(uid);
        this.profileId.setInitialValue(profileId);
        this.active.setInitialValue(active);
        this.admin.setInitialValue(admin);
        this.created.setInitialValue(created);
        this.language.setInitialValue(language);
        this.lastChanged.setInitialValue(lastChanged);
        this.mail.setInitialValue(mail);
        this.password.setInitialValue(password);
        this.phone.setInitialValue(phone);
        this.roleId.setInitialValue(roleId);
        this.clientId.setInitialValue(clientId);
    }


    /**
     * Delegates to the DaoManager singleton rather than to this entity's own session.
     */
    public void delete() {
        DaoManager.getInstance().delete(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        if (getUid() != null) {
            if (!getUid().equals(user.getUid())) return false;
        } else if (user.getUid() != null) return false;

        return true;
    }

    public Boolean getActive() {
        return active.getValue();
    }

    public WritableProperty<Boolean> getActiveProperty() {
        return active;
    }

    public Boolean getAdmin() {
        return admin.getValue();
    }

    public WritableProperty<Boolean> getAdminProperty() {
        return admin;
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

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Device> getDevices() {
        // A size of 0 triggers a query, so a user with no devices is queried again on every call.
        if(devices.size() == 0) {

            __throwIfDetached();

            // The query runs outside the lock with the current uid. Threads may query in parallel,
            // and the second size check below keeps only the first result stored.
            List<Device> devicesNew = daoSession.getDeviceDao().findByUserId(this.uid.getValue());
            synchronized (this) {

                // Re-checked under the lock so a list filled by another thread in the meantime is
                // not replaced.
                if (devices.size() == 0) {
                    devices.setInitialValue(devicesNew);
                }
            }
        }

        return devices.getValue();
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDevices() {
        devices.setValue(null);
    }

    public String getLanguage() {
        return language.getValue();
    }

    public WritableProperty<String> getLanguageProperty() {
        return language;
    }

    public Date getLastChanged() {
        return lastChanged.getValue();
    }

    public WritableProperty<Date> getLastChangedProperty() {
        return lastChanged;
    }

    public String getMail() {
        return mail.getValue();
    }

    public WritableProperty<String> getMailProperty() {
        return mail;
    }

    public String getPassword() {
        return password.getValue();
    }

    public WritableProperty<String> getPasswordProperty() {
        return password;
    }

    public String getPhone() {
        return phone.getValue();
    }

    public WritableProperty<String> getPhoneProperty() {
        return phone;
    }

    /**
     * Collects every column, relation object and relation list into one array. The change tracker
     * is built from it, so a new property must be added here to reach the tracker.
     */
    public WritableProperty<?>[] getProperties() {
        return new WritableProperty<?>[] {
                uid,
                profileId,
                active,
                admin,
                created,
                language,
                lastChanged,
                mail,
                password,
                phone,
                roleId,
                clientId,
                profile,
                role,
                client,
                devices,
                scannedImages,
                uploadedImages,
                userContents
        };
    }

    public PropertyChangeTracker getPropertyChangeTracker() {
        return propertyChangeTracker;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<User_scannedImages> getScannedImages() {
        if(scannedImages.size() == 0) {

            __throwIfDetached();

            // Loads join rows whose scanned-user id equals this uid, with the same
            // empty-means-unloaded check as getDevices.
            List<User_scannedImages> scannedImagesNew = daoSession.getUserScannedImagesDao().findByScannedUsersUid(this.uid.getValue());
            synchronized (this) {

                if (scannedImages.size() == 0) {
                    scannedImages.setInitialValue(scannedImagesNew);
                }
            }
        }

        return scannedImages.getValue();
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetScannedImages() {
        scannedImages.setValue(null);
    }

    public Long getUid() {
        return uid.getValue();
    }

    public WritableProperty<Long> getUidProperty() {
        return uid;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Image> getUploadedImages() {
        if(uploadedImages.size() == 0) {

            __throwIfDetached();

            // Same lazy pattern, querying images by uploader id.
            List<Image> uploadedImagesNew = daoSession.getImageDao().findByUploadedUserId(this.uid.getValue());
            synchronized (this) {

                if (uploadedImages.size() == 0) {
                    uploadedImages.setInitialValue(uploadedImagesNew);
                }
            }
        }

        return uploadedImages.getValue();
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetUploadedImages() {
        uploadedImages.setValue(null);
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<UserContent> getUserContents() {
        if(userContents.size() == 0) {

            __throwIfDetached();

            // Same lazy pattern, querying UserContent rows by user id.
            List<UserContent> userContentsNew = daoSession.getUserContentDao().findByUserId(this.uid.getValue());
            synchronized (this) {

                if (userContents.size() == 0) {
                    userContents.setInitialValue(userContentsNew);
                }
            }
        }

        return userContents.getValue();
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetUserContents() {
        userContents.setValue(null);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the uid only, giving 0 for a null uid.
        int result = getUid() != null ? getUid().hashCode() : 0;
        return result;
    }

    public void refresh() {
        // Reloads this entity's columns through the DAO that DaoManager returns for User.
        DaoManager.getInstance().getDao(User.class).refresh(this);
    }

    public void setActive(Boolean active) {
        this.active.setValue(active);
    }

    public void setAdmin(Boolean admin) {
        this.admin.setValue(admin);
    }

    public void setCreated(Date created) {
        this.created.setValue(created);
    }

    public void setLanguage(String language) {
        this.language.setValue(language);
    }

    public void setLastChanged(Date lastChanged) {
        this.lastChanged.setValue(lastChanged);
    }

    public void setMail(String mail) {
        this.mail.setValue(mail);
    }

    public void setPassword(String password) {
        this.password.setValue(password);
    }

    public void setPhone(String phone) {
        this.phone.setValue(phone);
    }

    public void setUid(Long uid) {
        this.uid.setValue(uid);
    }

    @Override
    public String toString() {
        // Prints **** for a set password and null when it is unset. With a session attached, the
        // profile part calls getProfile, which may load from the DAO. Without a session, the
        // profileId property is printed instead.
        return "User{" +
                "uid=" + uid +
                ", active=" + active +
                ", admin=" + admin +
                ", created=" + created +
                ", language='" + language + '\'' +
                ", lastChanged=" + lastChanged +
                ", mail='" + mail + '\'' +
                ", password='" + (password.getValue() == null ? null : "****") + '\'' +
                ", phone='" + phone + '\'' +
                ", profile='" + (daoSession == null ? profileId : getProfile()) + '\'' +
                '}';
    }

    public void update() {
        DaoManager.getInstance().update(this);
    }

    /**
     * Guard each lazy getter calls before it uses daoSession.
     */
    private void __throwIfDetached() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    /**
     * Attaches the session the lazy getters load through. Until it is called, any relation getter
     * that needs a load throws DaoException.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
