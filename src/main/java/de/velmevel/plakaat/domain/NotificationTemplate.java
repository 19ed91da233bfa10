/*
 * Holds a notification template with its uid, timestamps, name and list of per-language entries.
 * Each field is kept in a property bound to one shared WeakPropertyChangeSupport and covered by
 * one PropertyChangeTracker. The language list is loaded lazily from the injected DaoSession by
 * this template's uid, so __setDaoSession must be called before getLanguages runs on an empty
 * list. delete, update and refresh go through the DaoManager singleton instead.
 */
package de.velmevel.plakaat.domain;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.property.BaseProperty;
import de.velmevel.property.ListProperty;
import de.velmevel.property.PropertyChangeTracker;
import de.velmevel.property.WritableProperty;
import de.velmevel.plakaat.dao.DaoSession;
import de.velmevel.util.events.WeakPropertyChangeSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

@SuppressWarnings("unused")
public class NotificationTemplate {

    /**
     * Declared first so the properties below receive it; initializers run in text order.
     */
    protected transient WeakPropertyChangeSupport changeSupport = new WeakPropertyChangeSupport(this);

    protected final BaseProperty<Long> uid =           new BaseProperty<>(getClass().getSimpleName()+"_uid", null, changeSupport);
    protected final BaseProperty<Date> created =               new BaseProperty<>(getClass().getSimpleName()+"_created", null, changeSupport);
    protected final BaseProperty<Date> lastChanged =            new BaseProperty<>(getClass().getSimpleName()+"_lastChanged", null, changeSupport);
    protected final BaseProperty<String> name =         new BaseProperty<>(getClass().getSimpleName()+"_name", null, changeSupport);

    /**
     * Starts as an empty list, which getLanguages reads as not yet loaded.
     */
    protected final ListProperty<NotificationTemplateLang> languages = new ListProperty<>(
            getClass().getSimpleName()+"_languages", new ArrayList<>(), changeSupport);

    public NotificationTemplate() {
    }

    public NotificationTemplate(Long uid) {
        this();
        this.uid.setInitialValue(uid);
    }

    /**
     * Languages are not part of this constructor; they come later from getLanguages.
     */
    public NotificationTemplate(Long uid, Date created, Date lastChanged, String name) {
        this();
        this.uid.setInitialValue(uid);
        this.created.setInitialValue(created);
        this.lastChanged.setInitialValue(lastChanged);
        this.name.setInitialValue(name);
    }

    transient private DaoSession daoSession;

    /**
     * Throws DaoException when no session has been set through __setDaoSession.
     */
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

        NotificationTemplate that = (NotificationTemplate) o;

        // Equality by uid alone, so two instances with null uid count as equal.
        return getUid() != null ? getUid().equals(that.getUid()) : that.getUid() == null;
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

    /**
     * When the list is empty, loads the languages whose template id equals this uid; throws
     * DaoException if no session is attached.
     */
    public List<NotificationTemplateLang> getLanguages() {
        if (languages.size() == 0) {
            __throwIfDetached();
            // The query runs outside the lock. Only installing the result is synchronized, and the
            // size is checked again so a list filled by another thread in the meantime is kept.
            List<NotificationTemplateLang> notificationTemplateLangsNew = daoSession.getNotificationTemplateLangDao().findByTemplateId(uid.getValue());
            synchronized (this) {
                if (languages.size() == 0) {
                    // If the query finds no rows, the list stays empty and every later call
                    // queries again.
                    languages.setInitialValue(notificationTemplateLangsNew);
                }
            }
        }
        return languages.getValue();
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
     * Includes languages, so the tracker covers the list as well as the scalar fields.
     */
    public WritableProperty<?>[] getProperties() {
        return new WritableProperty[] {
                uid,
                created,
                lastChanged,
                name,
                languages
        };
    }

    /**
     * Placed after every property field so getProperties hands the tracker initialized objects.
     */
    protected transient PropertyChangeTracker propertyChangeTracker = new PropertyChangeTracker(getProperties());

    public PropertyChangeTracker getPropertyChangeTracker() {
        return propertyChangeTracker;
    }

    public Long getUid() {
        return uid.getValue();
    }

    public WritableProperty<Long> getUidProperty() {
        return uid;
    }

    @Override
    public int hashCode() {
        return getUid() != null ? getUid().hashCode() : 0;
    }

    public void refresh() {
        DaoManager.getInstance().getDao(NotificationTemplate.class).refresh(this);
    }

    /**
     * Locks the same monitor as the install step in getLanguages.
     */
    public synchronized void resetLanguages() {
        languages.setValue(null);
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
        // Leaves out languages, so printing never triggers the lazy load.
        return "NotificationTemplate{" +
                "uid=" + uid +
                ", created=" + created +
                ", lastChanged=" + lastChanged +
                ", name='" + name + '\'' +
                '}';
    }

    public void update() {
        DaoManager.getInstance().update(this);
    }
}
