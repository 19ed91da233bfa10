/*
 * Represents one billing platform record as a set of observable properties: seven scalar values
 * plus a lazily loaded list of linked ContentBillingPlatform records. Every property shares one
 * WeakPropertyChangeSupport, and the full set is handed to a PropertyChangeTracker at
 * construction, so reads and writes go through property objects rather than plain fields. The
 * linked list is filled on demand through the attached DaoSession, while delete, update and
 * refresh go through the DaoManager singleton. Identity for equals and hashCode is the uid alone.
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

public class BillingPlatform {

    /**
     * Set through __setDaoSession and null for an instance built with new. Only the lazy list
     * loader reads it.
     */
    private transient DaoSession daoSession;

    /**
     * Declared before the properties because field initializers run in textual order; moving it
     * below them would hand each property a null change support.
     */
    protected transient WeakPropertyChangeSupport changeSupport = new WeakPropertyChangeSupport(this);

    /**
     * Each property is named after the runtime class plus the field, for example
     * BillingPlatform_uid, so a subclass gets its own prefix. All start as null.
     */
    protected final BaseProperty<Long> uid = new BaseProperty<>((getClass().getSimpleName() + "_uid"), (Long) null, changeSupport);
    protected final BaseProperty<java.lang.String> affiliateLink = new BaseProperty<>((getClass().getSimpleName() + "_affiliateLink"), (java.lang.String) null, changeSupport);
    protected final BaseProperty<java.util.Date> created = new BaseProperty<>((getClass().getSimpleName() + "_created"), (java.util.Date) null, changeSupport);
    protected final BaseProperty<java.util.Date> lastChanged = new BaseProperty<>((getClass().getSimpleName() + "_lastChanged"), (java.util.Date) null, changeSupport);
    protected final BaseProperty<java.lang.String> name = new BaseProperty<>((getClass().getSimpleName() + "_name"), (java.lang.String) null, changeSupport);
    protected final BaseProperty<java.lang.String> stage = new BaseProperty<>((getClass().getSimpleName() + "_stage"), (java.lang.String) null, changeSupport);
    protected final BaseProperty<java.lang.String> website = new BaseProperty<>((getClass().getSimpleName() + "_website"), (java.lang.String) null, changeSupport);
    protected final ListProperty<ContentBillingPlatform> contentBillingPlatforms = new ListProperty<>((getClass().getSimpleName() + "_contentBillingPlatforms"), new ArrayList<>(), changeSupport);

    protected transient PropertyChangeTracker propertyChangeTracker;

    public BillingPlatform() {
        // Field initializers have already run at this point, so getProperties returns the eight
        // live property objects.
        propertyChangeTracker = new PropertyChangeTracker(getProperties());
    }

    public BillingPlatform(Long uid) {
        // Chaining to this() first guarantees the tracker exists before any initial value is set.
        this();
        this.uid.setInitialValue(uid);
    }

    public BillingPlatform(Long uid, String affiliateLink, Date created, Date lastChanged, String name, String stage, String website) {
        this();
        // Arguments are stored with setInitialValue, not the setValue used by the public setters.
        this.uid.setInitialValue(uid);
        this.affiliateLink.setInitialValue(affiliateLink);
        this.created.setInitialValue(created);
        this.lastChanged.setInitialValue(lastChanged);
        this.name.setInitialValue(name);
        this.stage.setInitialValue(stage);
        this.website.setInitialValue(website);
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    private void __throwIfDetached() {
        // Throws DaoException when no session is attached, which stops the lazy loader before it
        // would dereference a null session.
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public void delete() {
        // Delegates to the DaoManager singleton, so it performs no attached-session check.
        DaoManager.getInstance().delete(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BillingPlatform that = (BillingPlatform) o;

        // Only uid counts: instances with equal uids are equal whatever their other values, and
        // two instances whose uids are both null are also equal.
        return getUid() != null ? getUid().equals(that.getUid()) : that.getUid() == null;
    }

    public String getAffiliateLink() {
        return affiliateLink.getValue();
    }

    public WritableProperty<String> getAffiliateLinkProperty() {
        return affiliateLink;
    }

    public WeakPropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<ContentBillingPlatform> getContentBillingPlatforms() {
        // An empty list means not loaded yet. The query runs outside the lock, and the size is
        // checked again under the lock so that a list filled meanwhile by another thread is kept.
        // A query that finds no rows leaves the list empty, so the next call queries again.
        if (contentBillingPlatforms.size() == 0) {
            __throwIfDetached();
            List<ContentBillingPlatform> contentBillingPlatformsNew = daoSession.getContentBillingPlatformDao()._queryContentBillingPlatform_BillingPlatform(uid.getValue());
            synchronized (this) {
                if (contentBillingPlatforms.size() == 0) {
                    contentBillingPlatforms.setInitialValue(contentBillingPlatformsNew);
                }
            }
        }
        return contentBillingPlatforms.getValue();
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

    /**
     * Builds a new array on each call, in field order with the list last. The tracker keeps the
     * array built at construction.
     */
    public WritableProperty<?>[] getProperties() {
        return new WritableProperty<?>[]{uid, affiliateLink, created, lastChanged, name, stage, website,
                contentBillingPlatforms};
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
        // Matches equals: derived only from uid, and 0 when uid is null.
        return getUid() != null ? getUid().hashCode() : 0;
    }

    public void refresh() {
        DaoManager.getInstance().getDao(BillingPlatform.class).refresh(this);
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetContentBillingPlatforms() {
        // Synchronized on this, the same monitor the lazy loader holds for its second size check.
        contentBillingPlatforms.setValue(null);
    }

    public void setAffiliateLink(String affiliateLink) {
        this.affiliateLink.setValue(affiliateLink);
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
        // Concatenates the property objects themselves, not their values. It leaves out the linked
        // list, so printing never triggers a query.
        return "BillingPlatform{" +
                "uid=" + uid +
                ", affiliateLink='" + affiliateLink + '\'' +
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
