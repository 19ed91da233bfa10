/*
 * Links one content to one billing platform together with an affiliate link and timestamps. Each
 * column is an observable property on a shared WeakPropertyChangeSupport, and all of them are
 * tracked by a PropertyChangeTracker. Both ends of the link, the BillingPlatform and the Content,
 * are loaded lazily from the DaoSession set through __setDaoSession. Each end is cached against
 * the id it was loaded or set for. Reading either end before a session is attached throws
 * DaoException whenever a load is needed. Content.getBillingPlatforms fetches these rows by the
 * content's uid, and persistence calls go through the DaoManager singleton.
 */
package de.velmevel.plakaat.domain;

import de.velmevel.property.BaseProperty;
import de.velmevel.property.ObservableProperty;
import de.velmevel.property.PropertyChangeTracker;
import de.velmevel.property.WritableProperty;
import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.util.events.WeakPropertyChangeSupport;
import de.velmevel.plakaat.dao.DaoSession;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

public class ContentBillingPlatform {
    
    /**
     * Shared by every property below, so one listener sees changes to any of them.
     */
    protected   transient WeakPropertyChangeSupport changeSupport;
    protected final BaseProperty<Long> uid;
    protected final BaseProperty<Long> billingPlatformId;
    protected final BaseProperty<Long> contentId;
    protected final BaseProperty<String> affiliateLink;
    protected final BaseProperty<Date> created;
    protected final BaseProperty<Date> lastChanged;
    protected final BaseProperty<BillingPlatform> billingPlatform;
    protected final BaseProperty<Content> content;
    private transient DaoSession daoSession;
    /**
     * Hold the ids the cached billing platform and content were resolved for. The property getters
     * compare them with the current foreign keys to decide whether to query again.
     */
    private transient Long billingPlatform__resolvedKey;
    private transient Long content__resolvedKey;
    protected transient PropertyChangeTracker propertyChangeTracker;

    public ContentBillingPlatform() {
        changeSupport = new WeakPropertyChangeSupport(this);

        // Names carry the runtime class prefix, so this one is "ContentBillingPlatform_uid".
        uid = new BaseProperty<Long>(getClass().getSimpleName() + "_uid", (Long)null, changeSupport);
        billingPlatformId = new BaseProperty<Long>(getClass().getSimpleName() + "_billingPlatformId", (Long)null, changeSupport);
        contentId = new BaseProperty<Long>(getClass().getSimpleName() + "_contentId", (Long)null, changeSupport);
        affiliateLink = new BaseProperty<String>(getClass().getSimpleName() + "_affiliateLink", (String)null, changeSupport);
        created = new BaseProperty<Date>(getClass().getSimpleName() + "_created", (Date)null, changeSupport);
        lastChanged = new BaseProperty<Date>(getClass().getSimpleName() + "_lastChanged", (Date)null, changeSupport);
        billingPlatform = new BaseProperty<BillingPlatform>(getClass().getSimpleName() + "_billingPlatform", (BillingPlatform)null, changeSupport);
        content = new BaseProperty<Content>(getClass().getSimpleName() + "_content", (Content)null, changeSupport);
        // Must run after every property is assigned, because getProperties reads the final fields.
        propertyChangeTracker = new PropertyChangeTracker(this.getProperties());
    }

    public ContentBillingPlatform(Long uid) {
        this();
        this.uid.setInitialValue(uid);
    }

    /**
     * Stores the six column values. Both relation objects stay null until first read.
     */
    public ContentBillingPlatform(Long uid, Long billingPlatformId, Long contentId, String affiliateLink, Date created, Date lastChanged) {
        this();
        this.uid.setInitialValue(uid);
        this.billingPlatformId.setInitialValue(billingPlatformId);
        this.contentId.setInitialValue(contentId);
        this.affiliateLink.setInitialValue(affiliateLink);
        this.created.setInitialValue(created);
        this.lastChanged.setInitialValue(lastChanged);
    }
        
    /**
     * Reached only when a relation getter has to query, so cached ends stay readable while the
     * entity is detached.
     */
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

    public Long getBillingPlatformId() {
        return billingPlatformId.getValue();
    }
    public WritableProperty<Long> getBillingPlatformIdProperty() {
        return billingPlatformId;
    }
    public void setBillingPlatformId(Long value) {
        billingPlatformId.setValue(value);
    }

    public Long getContentId() {
        return contentId.getValue();
    }
    public WritableProperty<Long> getContentIdProperty() {
        return contentId;
    }
    public void setContentId(Long value) {
        contentId.setValue(value);
    }

    public String getAffiliateLink() {
        return affiliateLink.getValue();
    }
    public WritableProperty<String> getAffiliateLinkProperty() {
        return affiliateLink;
    }
    public void setAffiliateLink(String value) {
        affiliateLink.setValue(value);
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

    /**
     * Unwraps the lazily loaded billing platform.
     */
    public BillingPlatform getBillingPlatform() {
        return getBillingPlatformProperty().getValue();
    }

/**
 * To-one relationship, resolved on first access.
 */    public ObservableProperty<BillingPlatform> getBillingPlatformProperty() {
        // Reloads when the cached key is null or differs from billingPlatformId. Example: if
        // billingPlatformId goes from 3 to 4, the keys no longer match and the DAO loads 4. A null
        // id keeps the cached key null, so the lookup repeats on every call.
        Long __key = this.billingPlatformId.getValue();
        if (billingPlatform__resolvedKey == null || !billingPlatform__resolvedKey.equals(__key)) {
            __throwIfDetached();
            de.velmevel.plakaat.dao.BillingPlatformDao targetDao = daoSession.getBillingPlatformDao();
            // The load runs outside the lock. The value and key are then stored together under it.
            BillingPlatform billingPlatformNew = targetDao.load(__key);
            synchronized (this) {
                billingPlatform.setInitialValue(billingPlatformNew);

                billingPlatform__resolvedKey = __key;
            }
        }

        return billingPlatform;
    }
    /**
     * Under the lock, this sets the object, copies its uid (or null) into billingPlatformId and
     * marks that id resolved. With a non-null uid, the next read returns this object without a
     * query.
     */
    public void setBillingPlatform(BillingPlatform billingPlatform) {
        synchronized (this) {
            this.billingPlatform.setValue(billingPlatform);

            billingPlatformId.setValue((billingPlatform == null) ? null : billingPlatform.getUid());
            billingPlatform__resolvedKey = billingPlatformId.getValue();
        }
    }

    /**
     * Unwraps the lazily loaded content.
     */
    public Content getContent() {
        return getContentProperty().getValue();
    }

/**
 * To-one relationship, resolved on first access.
 */    public ObservableProperty<Content> getContentProperty() {
        // Uses the same key check as getBillingPlatformProperty, driven by contentId and its own
        // cached key.
        Long __key = this.contentId.getValue();
        if (content__resolvedKey == null || !content__resolvedKey.equals(__key)) {
            __throwIfDetached();
            de.velmevel.plakaat.dao.ContentDao targetDao = daoSession.getContentDao();
            Content contentNew = targetDao.load(__key);
            synchronized (this) {
                content.setInitialValue(contentNew);

                content__resolvedKey = __key;
            }
        }

        return content;
    }
    /**
     * Mirrors setBillingPlatform, keeping contentId and the cached key in step with the object.
     */
    public void setContent(Content content) {
        synchronized (this) {
            this.content.setValue(content);

            contentId.setValue((content == null) ? null : content.getUid());
            content__resolvedKey = contentId.getValue();
        }
    }

    /**
     * Must precede any relation read that has to load. Passing null detaches the entity again.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
    
    @Override
    public String toString() {
        // Prints the column properties through their own toString. Both relation objects are left
        // out.
        return "ContentBillingPlatform{" +
                "uid=" + uid +
                ", billingPlatformId=" + billingPlatformId +
                ", contentId=" + contentId +
                ", affiliateLink='" + affiliateLink + '\'' +
                ", created=" + created +
                ", lastChanged=" + lastChanged +
                '}';
    }

    public void delete(){
        DaoManager.getInstance().delete(this);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        ContentBillingPlatform that = (ContentBillingPlatform) o;

        // Equality rests on uid alone, and two instances with a null uid count as equal.
        return this.getUid() != null ? this.getUid().equals(that.getUid()) : that.getUid() == null;

    }

    @Override
    public int hashCode() {
        // Hashes uid only, with 0 for null, matching equals. The hash changes if setUid changes
        // uid.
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
        // Fresh array on each call: the six columns followed by the two to-one objects, eight
        // entries in all.
        return new WritableProperty<?>[] {this.uid,this.billingPlatformId,this.contentId,this.affiliateLink,this.created,this.lastChanged,this.billingPlatform,this.content};
    }

    public void refresh(){
        // Asks the DAO registered for this class to refresh the instance.
        DaoManager.getInstance().getDao(ContentBillingPlatform.class).refresh(this);
    }

}
