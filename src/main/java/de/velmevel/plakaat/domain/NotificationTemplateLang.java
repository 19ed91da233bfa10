/*
 * Holds one language variant of a notification template: text, title, text file template name and
 * timestamps, plus templateId as the foreign key and a template property holding the resolved
 * NotificationTemplate. All properties share one WeakPropertyChangeSupport and one
 * PropertyChangeTracker. getTemplateProperty loads the parent through the injected DaoSession
 * whenever templateId differs from the key it last resolved. setTemplate keeps object, id and
 * resolved key in step. delete, update and refresh go through the DaoManager singleton.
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

@SuppressWarnings("unused")
public class NotificationTemplateLang {

    /**
     * Declared first so the properties below receive it; initializers run in text order.
     */
    protected transient WeakPropertyChangeSupport changeSupport = new WeakPropertyChangeSupport(this);

    protected final BaseProperty<Long> uid =           new BaseProperty<>(getClass().getSimpleName()+"_uid", null, changeSupport);
    protected final BaseProperty<Long> templateId =               new BaseProperty<>(getClass().getSimpleName()+"_templateId", null, changeSupport);
    protected final BaseProperty<Date> created =               new BaseProperty<>(getClass().getSimpleName()+"_created", null, changeSupport);
    protected final BaseProperty<Date> lastChanged =            new BaseProperty<>(getClass().getSimpleName()+"_lastChanged", null, changeSupport);
    protected final BaseProperty<String> text =         new BaseProperty<>(getClass().getSimpleName()+"_text", null, changeSupport);
    protected final BaseProperty<String> textFileTemplateName =         new BaseProperty<>(getClass().getSimpleName()+"_textFileTemplateName", null, changeSupport);
    protected final BaseProperty<String> title =         new BaseProperty<>(getClass().getSimpleName()+"_title", null, changeSupport);

    /**
     * Set by no constructor; filled by getTemplateProperty or setTemplate, and reused only while
     * template__resolvedKey equals templateId.
     */
    protected final BaseProperty<NotificationTemplate> template = new BaseProperty<>(getClass().getSimpleName()+"_template", null, changeSupport);

    public NotificationTemplateLang() {
    }

    public NotificationTemplateLang(Long uid) {
        this();
        this.uid.setInitialValue(uid);
    }

    /**
     * Sets templateId but not template, so the first getTemplateProperty call loads the parent.
     */
    public NotificationTemplateLang(Long uid, Long templateId, Date created, Date lastChanged, String text, String textFileTemplateName, String title) {
        this();
        this.uid.setInitialValue(uid);
        this.templateId.setInitialValue(templateId);
        this.created.setInitialValue(created);
        this.lastChanged.setInitialValue(lastChanged);
        this.text.setInitialValue(text);
        this.textFileTemplateName.setInitialValue(textFileTemplateName);
        this.title.setInitialValue(title);
    }

    transient private DaoSession daoSession;

    /**
     * Throws DaoException when no session has been set, which getTemplateProperty relies on before
     * loading.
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

        NotificationTemplateLang that = (NotificationTemplateLang) o;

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

    public Date getLastChanged() {
        return lastChanged.getValue();
    }

    public WritableProperty<Date> getLastChangedProperty() {
        return lastChanged;
    }

    /**
     * Lists template as well, so the tracker covers the resolved object along with its id.
     */
    public WritableProperty<?>[] getProperties() {
        return new WritableProperty[] {
                uid,
                templateId,
                created,
                lastChanged,
                text,
                textFileTemplateName,
                title,
                template
        };
    }

    protected transient PropertyChangeTracker propertyChangeTracker = new PropertyChangeTracker(getProperties());

    public PropertyChangeTracker getPropertyChangeTracker() {
        return propertyChangeTracker;
    }

    /**
     * Goes through resolution, so it can load from the database and can throw DaoException when
     * detached.
     */
    public NotificationTemplate getTemplate() {
        return getTemplateProperty().getValue();
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public ObservableProperty<NotificationTemplate> getTemplateProperty() {
        // Compared with the key last resolved: e.g. with templateId 7 resolved earlier, a later
        // setTemplateId(9) makes the keys differ and loads template 9.
        Long __key = this.templateId.getValue();
        // A null resolved key always forces a lookup, so while templateId is null the lookup
        // repeats on every call.
        if (template__resolvedKey == null || !template__resolvedKey.equals(__key)) {
            __throwIfDetached();
            // Loaded outside the lock; only storing the object and its key is synchronized, so the
            // two change together.
            NotificationTemplate newTemplate = daoSession.getNotificationTemplateDao().load(__key);
            synchronized (this) {
                // Stored with setInitialValue, while setTemplate uses setValue.
                template.setInitialValue(newTemplate);
                template__resolvedKey = __key;
            }
        }
        return template;
    }

    public Long getUid() {
        return uid.getValue();
    }

    public WritableProperty<Long> getUidProperty() {
        return uid;
    }

    public Long getTemplateId() {
        return templateId.getValue();
    }

    public WritableProperty<Long> getTemplateIdProperty() {
        return templateId;
    }

    public String getText() {
        return text.getValue();
    }

    public String getTextFileTemplateName() {
        return textFileTemplateName.getValue();
    }

    public WritableProperty<String> getTextFileTemplateNameProperty() {
        return textFileTemplateName;
    }

    public WritableProperty<String> getTextProperty() {
        return text;
    }

    public String getTitle() {
        return title.getValue();
    }

    public WritableProperty<String> getTitleProperty() {
        return title;
    }

    @Override
    public int hashCode() {
        return getUid() != null ? getUid().hashCode() : 0;
    }

    public void refresh() {
        DaoManager.getInstance().getDao(NotificationTemplateLang.class).refresh(this);
    }

    public void setCreated(Date created) {
        this.created.setValue(created);
    }

    public void setLastChanged(Date lastChanged) {
        this.lastChanged.setValue(lastChanged);
    }

    /**
     * Sets the object, copies its uid into templateId (null for a null template) and records that
     * uid as resolved, so the next getTemplateProperty does not reload when the uid is set.
     */
    public void setTemplate(NotificationTemplate template) {
        synchronized (this) {
            this.template.setValue(template);
            this.templateId.setValue(template == null ? null : template.getUid());
            template__resolvedKey = this.templateId.getValue();
        }
    }

    public void setUid(Long uid) {
        this.uid.setValue(uid);
    }

    /**
     * Changes only the key; the held template stays until the next getTemplateProperty call sees
     * the mismatch and reloads.
     */
    public void setTemplateId(Long templateId) {
        this.templateId.setValue(templateId);
    }

    public void setText(String text) {
        this.text.setValue(text);
    }

    public void setTextFileTemplateName(String textFileTemplateName) {
        this.textFileTemplateName.setValue(textFileTemplateName);
    }

    public void setTitle(String title) {
        this.title.setValue(title);
    }

    @Override
    public String toString() {
        // Omits template, so printing does not resolve the parent.
        return "NotificationTemplateLang{" +
                "uid=" + uid +
                ", templateId=" + templateId +
                ", created=" + created +
                ", lastChanged=" + lastChanged +
                ", text='" + text + '\'' +
                ", textFileTemplateName='" + textFileTemplateName + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    /**
     * Key the template property was last resolved for; null until the first resolution or
     * setTemplate.
     */
    private transient Long template__resolvedKey;

    public void update() {
        DaoManager.getInstance().update(this);
    }
}
