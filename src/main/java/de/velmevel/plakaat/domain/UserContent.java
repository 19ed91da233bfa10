/*
 * Persistent record linking a user to a content item, with a stage string, an optional bookmarked
 * event and timestamps. Every column and relation is a property on one shared change-support
 * object, and a tracker is built over all of them. The user, bookmark event and content objects
 * are loaded lazily from the attached DaoSession by their stored ids and cached until an id
 * changes. The object setters keep those ids in step.
 */
package de.velmevel.plakaat.domain;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.dao.DaoSession;
import de.velmevel.property.BaseProperty;
import de.velmevel.property.ObservableProperty;
import de.velmevel.property.PropertyChangeTracker;
import de.velmevel.property.WritableProperty;
import de.velmevel.util.events.WeakPropertyChangeSupport;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

public class UserContent {

    /**
     * Declared first because every property initializer below passes it in.
     */
    protected transient WeakPropertyChangeSupport changeSupport = new WeakPropertyChangeSupport(this);

    protected final BaseProperty<Long> uid = new BaseProperty<>(getClass().getSimpleName() + "_uid", null , changeSupport);
    protected final BaseProperty<Long> userId = new BaseProperty<>(getClass().getSimpleName() + "_userId", null , changeSupport);
    protected final BaseProperty<Date> created = new BaseProperty<>(getClass().getSimpleName() + "_created", null , changeSupport);
    protected final BaseProperty<Date> lastChanged = new BaseProperty<>(getClass().getSimpleName() + "_lastChanged", null , changeSupport);
    protected final BaseProperty<String> stage = new BaseProperty<>(getClass().getSimpleName() + "_stage", null , changeSupport);
    protected final BaseProperty<Long> bookmarkEventId = new BaseProperty<>(getClass().getSimpleName() + "_bookmarkEventId", null , changeSupport);
    protected final BaseProperty<Long> contentId = new BaseProperty<>(getClass().getSimpleName() + "_contentId", null , changeSupport);

    private transient DaoSession daoSession;
    protected final BaseProperty<User> user =
            new BaseProperty<User>(getClass().getSimpleName() + "_user", null , changeSupport);
    /**
     * Id the cached user was loaded for. A null here or a changed userId forces a reload.
     */
    private transient Long user__resolvedKey;
    /**
     * Compares userId with the last resolved key and loads through the session only on a mismatch.
     * Example: after resolving user 3, setUserId(4) makes the next call load user 4. A null userId
     * reloads on every call and throws DaoException when detached.
     */
    public ObservableProperty<User> getUserProperty() {
        Long __key = (Long) userId.getValue();
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            __throwIfDetached();
            User userNew = daoSession.getUserDao().load(__key);
            // Only the cache write and its key share the lock; the DAO load above runs unlocked.
            synchronized (this) {
                user.setInitialValue(userNew);
                user__resolvedKey = __key;
            }
        }
        return user;
    }
    public User getUser() {
        return getUserProperty().getValue();
    }
    public WritableProperty<Long> getUserIdProperty() {
        return userId;
    }
    public Long getUserId() {
        return userId.getValue();
    }
    public void setUserId(Long userId) {
        this.userId.setValue(userId);
    }
    /**
     * Sets the object and copies its uid into userId as the resolved key, so getUser returns it
     * without a query. Null clears both, and the next getUser goes to the DAO again.
     */
    public void setUser(User user) {
        synchronized (this) {
            this.user.setValue(user);
            userId.setValue(user == null ? null : user.getUid());
            user__resolvedKey = userId.getValue();
        }
    }

    private transient Long bookmarkEvent__resolvedKey;
    protected final BaseProperty<Event> bookmarkEvent = new BaseProperty<Event>(getClass().getSimpleName() + "_bookmarkEvent", null , changeSupport);
    /**
     * Same lazy scheme for the bookmarked event, keyed on bookmarkEventId.
     */
    public ObservableProperty<Event> getBookmarkEventProperty() {
        Long __key = (Long) bookmarkEventId.getValue();
        if (bookmarkEvent__resolvedKey == null || !bookmarkEvent__resolvedKey.equals(__key)) {
            __throwIfDetached();
            Event bookmarkEventNew = daoSession.getEventDao().load(__key);
            synchronized (this) {
                bookmarkEvent.setInitialValue(bookmarkEventNew);
                bookmarkEvent__resolvedKey = __key;
            }
        }
        return bookmarkEvent;
    }
    public Event getBookmarkEvent() {
        return getBookmarkEventProperty().getValue();
    }

    public WritableProperty<Long> getBookmarkEventIdProperty() {
        return bookmarkEventId;
    }
    public Long getBookmarkEventId() {
        return bookmarkEventId.getValue();
    }
    public void setBookmarkEventId(Long bookmarkEventId) {
        this.bookmarkEventId.setValue(bookmarkEventId);
    }
    /**
     * Keeps bookmarkEvent, its id and the resolved key consistent under one lock.
     */
    public void setBookmarkEvent(Event bookmarkEvent) {
        synchronized (this) {
            this.bookmarkEvent.setValue(bookmarkEvent);
            bookmarkEventId.setValue(bookmarkEvent == null ? null : bookmarkEvent.getUid());
            bookmarkEvent__resolvedKey = bookmarkEventId.getValue();
        }
    }

    private transient Long content__resolvedKey;
    protected final BaseProperty<Content> content = new BaseProperty<Content>(getClass().getSimpleName() + "_content", null , changeSupport);
    /**
     * Same lazy scheme for the content item, keyed on contentId.
     */
    public ObservableProperty<Content> getContentProperty() {
        Long __key = (Long) contentId.getValue();
        if (content__resolvedKey == null || !content__resolvedKey.equals(__key)) {
            __throwIfDetached();
            Content contentNew = daoSession.getContentDao().load(__key);
            synchronized (this) {
                content.setInitialValue(contentNew);
                content__resolvedKey = __key;
            }
        }
        return content;
    }
    public Content getContent() {
        return getContentProperty().getValue();
    }

    public WritableProperty<Long> getContentIdProperty() {
        return contentId;
    }
    public Long getContentId() {
        return contentId.getValue();
    }
    public void setContentId(Long contentId) {
        this.contentId.setValue(contentId);
    }
    /**
     * Keeps content, contentId and the resolved key consistent, so no load follows.
     */
    public void setContent(Content content) {
        synchronized (this) {
            this.content.setValue(content);
            contentId.setValue(content == null ? null : content.getUid());
            content__resolvedKey = contentId.getValue();
        }
    }

    /**
     * Built from getProperties() at field initialization, so it has to stay below all ten property
     * fields it receives.
     */
    protected transient PropertyChangeTracker propertyChangeTracker = new PropertyChangeTracker(getProperties());

    public UserContent() {
    }

    public UserContent(Long uid) {
        this();
        this.uid.setInitialValue(uid);
    }

    /**
     * Seeds every column with setInitialValue; the related objects stay unresolved until first
     * read.
     */
    public UserContent(Long uid, Long userId, Date created, Date lastChanged, String stage, Long bookmarkEventId, Long contentId) {
        this();
        this.uid.setInitialValue(uid);
        this.userId.setInitialValue(userId);
        this.created.setInitialValue(created);
        this.lastChanged.setInitialValue(lastChanged);
        this.stage.setInitialValue(stage);
        this.bookmarkEventId.setInitialValue(bookmarkEventId);
        this.contentId.setInitialValue(contentId);
    }


    public void delete() {
        DaoManager.getInstance().delete(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserContent that = (UserContent) o;

        if (getUid() != null) {
            if (!getUid().equals(that.getUid())) return false;
        } else if (that.getUid() != null) return false;

        return true;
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
     * Order is columns first, then relation objects. This array is what the tracker receives, so
     * new properties belong here.
     */
    public WritableProperty<?>[] getProperties() {
        return new WritableProperty<?>[] {
                uid,
                userId,
                created,
                lastChanged,
                stage,
                bookmarkEventId,
                contentId,
                user,
                bookmarkEvent,
                content
        };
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

    @Override
    public int hashCode() {
        // Hashes the uid alone, as equals compares it, and uses 0 when it is null.
        int result = getUid() != null ? getUid().hashCode() : 0;
        return result;
    }

    public void refresh() {
        // Reloads columns through the DAO DaoManager returns for UserContent.
        DaoManager.getInstance().getDao(UserContent.class).refresh(this);
    }

    public void setCreated(Date created) {
        this.created.setValue(created);
    }

    public void setLastChanged(Date lastChanged) {
        this.lastChanged.setValue(lastChanged);
    }

    public void setStage(String stage) {
        this.stage.setValue(stage);
    }

    public void setUid(Long uid) {
        this.uid.setValue(uid);
    }

    @Override
    public String toString() {
        // Prints only the property fields and ids, so unlike User.toString it never triggers a DAO
        // load.
        return "UserContent{" +
                "uid=" + uid +
                ", userId=" + userId +
                ", created=" + created +
                ", lastChanged=" + lastChanged +
                ", stage='" + stage + '\'' +
                ", bookmarkEventId=" + bookmarkEventId +
                ", contentId=" + contentId +
                '}';
    }

    public void update() {
        DaoManager.getInstance().update(this);
    }

    /**
     * Throws DaoException before any lazy getter dereferences a missing session.
     */
    private void __throwIfDetached() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    /**
     * Attaches the session that the user, bookmark event and content getters load through.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
