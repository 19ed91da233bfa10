/*
 * Holds one notification record as a set of observable properties. All of them report through one
 * shared WeakPropertyChangeSupport and are covered by one PropertyChangeTracker. Plain getters and
 * setters read and write the property values. delete, update, refresh and the lazy lookups of
 * linked user content and image go through the DaoManager singleton. The customMsg string is
 * parsed as JSON into a map on demand, and getAlertTitle reads from that map. getImageOrNull falls
 * back to getUserContent when the content class is not "Image", and both cache their first
 * outcome, including null.
 */
package de.velmevel.plakaat.domain;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.property.BaseProperty;
import de.velmevel.property.PropertyChangeTracker;
import de.velmevel.property.WritableProperty;
import de.velmevel.plakaat.dao.DaoSession;
import de.velmevel.plakaat.dao.ImageDao;
import de.velmevel.util.events.WeakPropertyChangeSupport;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.DaoException;

@SuppressWarnings("unused")
public class Notification {

    /**
     * Declared before the property fields because field initializers run in text order and each
     * property below is handed this object; placed after them, they would receive null.
     */
    protected transient WeakPropertyChangeSupport changeSupport = new WeakPropertyChangeSupport(this);

    /**
     * Each property is named with the runtime simple class name plus the field, e.g.
     * "Notification_uid", so a subclass yields its own prefix; every one starts with the value
     * null.
     */
    protected final BaseProperty<Long> uid =           new BaseProperty<>(getClass().getSimpleName()+"_uid", null, changeSupport);
    protected final BaseProperty<String> alertMsg =          new BaseProperty<>(getClass().getSimpleName()+"_alertMsg", null, changeSupport);
    protected final BaseProperty<Long> badgeNumber =              new BaseProperty<>(getClass().getSimpleName()+"_badgeNumber", null, changeSupport);
    protected final BaseProperty<String> cmd =           new BaseProperty<>(getClass().getSimpleName()+"_cmd", null, changeSupport);
    protected final BaseProperty<String> contentClass =           new BaseProperty<>(getClass().getSimpleName()+"_contentClass", null, changeSupport);
    protected final BaseProperty<Long> contentUid =              new BaseProperty<>(getClass().getSimpleName()+"_contentUid", null, changeSupport);
    protected final BaseProperty<Date> created =               new BaseProperty<>(getClass().getSimpleName()+"_created", null, changeSupport);
    protected final BaseProperty<String> customMsg =         new BaseProperty<>(getClass().getSimpleName()+"_customMsg", null, changeSupport);
    protected final BaseProperty<String> forcePushType =             new BaseProperty<>(getClass().getSimpleName()+"_forcePushType", null, changeSupport);
    protected final BaseProperty<Date> lastChanged =            new BaseProperty<>(getClass().getSimpleName()+"_lastChanged", null, changeSupport);
    protected final BaseProperty<String> name =         new BaseProperty<>(getClass().getSimpleName()+"_name", null, changeSupport);
    protected final BaseProperty<Long> recipientUid =               new BaseProperty<>(getClass().getSimpleName()+"_recipientUid", null, changeSupport);
    protected final BaseProperty<String> reqId =         new BaseProperty<>(getClass().getSimpleName()+"_reqId", null, changeSupport);
    protected final BaseProperty<Long> senderUid =              new BaseProperty<>(getClass().getSimpleName()+"_senderUid", null, changeSupport);
    protected final BaseProperty<String> sound =           new BaseProperty<>(getClass().getSimpleName()+"_sound", null, changeSupport);
    protected final BaseProperty<String> state =       new BaseProperty<>(getClass().getSimpleName()+"_state", null, changeSupport);
    protected final BaseProperty<String> systemMessageId =        new BaseProperty<>(getClass().getSimpleName()+"_systemMessageId", null, changeSupport);
    protected final BaseProperty<String> trackableToken =           new BaseProperty<>(getClass().getSimpleName()+"_trackableToken", null, changeSupport);
    protected final BaseProperty<String> type =      new BaseProperty<>(getClass().getSimpleName()+"_type", null, changeSupport);


    /**
     * Lazily parsed form of customMsg, filled by getCustomMsgJson and kept for the life of the
     * object; setCustomMsg does not clear it.
     */
    Map<?, ?> customMsgJson = null;
    /**
     * Set true on the first getUserContent call so the DAO lookup runs at most once; userContent
     * then holds the result, which may be null.
     */
    boolean userContentChecked = false;
    UserContent userContent = null;
    /**
     * Same one-shot flag for getImageOrNull; image keeps whatever the first call found, null
     * included.
     */
    boolean imageChecked = false;
    Image image = null;

    public Notification() {
    }

    /**
     * Sets only the key; all other properties stay null.
     */
    public Notification(Long uid) {
        this();
        this.uid.setInitialValue(uid);
    }

    /**
     * Fills every persisted property with setInitialValue, in the same order as getProperties; the
     * lazy caches stay unset.
     */
    public Notification(Long uid, String alertMsg, Long badgeNumber, String cmd, String contentClass, Long contentUid, Date created, String customMsg, String forcePushType, Date lastChanged, String name, Long recipientUid, String reqId, Long senderUid, String sound, String state, String systemMessageId, String trackableToken, String type) {
        this();
        this.uid.setInitialValue(uid);
        this.alertMsg.setInitialValue(alertMsg);
        this.badgeNumber.setInitialValue(badgeNumber);
        this.cmd.setInitialValue(cmd);
        this.contentClass.setInitialValue(contentClass);
        this.contentUid.setInitialValue(contentUid);
        this.created.setInitialValue(created);
        this.customMsg.setInitialValue(customMsg);
        this.forcePushType.setInitialValue(forcePushType);
        this.lastChanged.setInitialValue(lastChanged);
        this.name.setInitialValue(name);
        this.recipientUid.setInitialValue(recipientUid);
        this.reqId.setInitialValue(reqId);
        this.senderUid.setInitialValue(senderUid);
        this.sound.setInitialValue(sound);
        this.state.setInitialValue(state);
        this.systemMessageId.setInitialValue(systemMessageId);
        this.trackableToken.setInitialValue(trackableToken);
        this.type.setInitialValue(type);
    }

    /**
     * Injected through __setDaoSession; left out of serialization as transient.
     */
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

    /**
     * Removes this entity through the DaoManager singleton rather than the injected daoSession.
     */
    public void delete() {
        DaoManager.getInstance().delete(this);
    }

    /**
     * Identity is the uid alone: instances with the same uid are equal whatever their other
     * fields, and two instances whose uid is still null also count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a plain Notification
        // with the same uid.
        if (o == null || getClass() != o.getClass()) return false;

        Notification that = (Notification) o;

        return getUid() != null ? getUid().equals(that.getUid()) : that.getUid() == null;
    }

    public String getAlertMsg() {
        return alertMsg.getValue();
    }

    /**
     * Returns the property object itself, so callers can observe or write this field directly; the
     * other property getters work the same way.
     */
    public WritableProperty<String> getAlertMsgProperty() {
        return alertMsg;
    }

    /**
     * Reads the "alertTitle" key of the parsed customMsg; a missing key or missing customMsg gives
     * an empty string, and a non-string value is turned into text, e.g. a JSON number 3 becomes
     * "3".
     */
    public String getAlertTitle() {
        Object alertTitle = getCustomMsgJson().get("alertTitle");
        return alertTitle != null ? alertTitle.toString() : "";
    }

    public Long getBadgeNumber() {
        return badgeNumber.getValue();
    }

    public WritableProperty<Long> getBadgeNumberProperty() {
        return badgeNumber;
    }

    /**
     * The single change support that every property of this instance reports through.
     */
    public WeakPropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    public String getCmd() {
        return cmd.getValue();
    }

    public WritableProperty<String> getCmdProperty() {
        return cmd;
    }

    public String getContentClass() {
        return contentClass.getValue();
    }

    public WritableProperty<String> getContentClassProperty() {
        return contentClass;
    }

    public Long getContentUid() {
        return contentUid.getValue();
    }

    public WritableProperty<Long> getContentUidProperty() {
        return contentUid;
    }

    public Date getCreated() {
        return created.getValue();
    }

    public WritableProperty<Date> getCreatedProperty() {
        return created;
    }

    public String getCustomMsg() {
        return customMsg.getValue();
    }

    /**
     * Returns the cached map if present; otherwise parses customMsg with a new Jackson
     * ObjectMapper into a Map.
     */
    public Map<?, ?> getCustomMsgJson() {
        if (customMsgJson != null) {
            return customMsgJson;
        }

        if (getCustomMsg() != null) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                customMsgJson = objectMapper.readValue(getCustomMsg(), Map.class);
            } catch (IOException e) {
                // A parse failure, such as malformed text or a JSON array, only prints the stack
                // trace and leaves customMsgJson null for the fallback below.
                e.printStackTrace();
            }
        }
        // A null customMsg, a failed parse, or the JSON literal null all end with an empty
        // HashMap. That map is cached too, so callers never get null.
        if (customMsgJson == null) {
            customMsgJson = new HashMap<>();
        }
        return customMsgJson;
    }

    public WritableProperty<String> getCustomMsgProperty() {
        return customMsg;
    }

    public String getForcePushType() {
        return forcePushType.getValue();
    }

    public WritableProperty<String> getForcePushTypeProperty() {
        return forcePushType;
    }

    /**
     * Finds the image linked to this notification, directly or through its user content, and
     * caches the result after the first call.
     */
    public Image getImageOrNull() {
        if (imageChecked) {
            return image;
        } else {
            // The flag is set before any lookup, so if a query below throws, a later call returns
            // the current image field without trying again.
            imageChecked = true;
        }
        // Direct link: contentClass "Image" with a contentUid loads that image by key; a missing
        // row gives null.
        if ("Image".equals(getContentClass()) && this.getContentUid() != null) {
            image = DaoManager.getInstance().getImageDao().load(this.getContentUid());
            return image;
        }
        // Otherwise uses the linked user content; getUserContent yields null unless contentClass
        // is "UserContent", and then this path is skipped.
        UserContent userContent = getUserContent();
        if (userContent != null && userContent.getContent() != null) {
            // prefer the "NORMAL" image of the content, else take any image of it
            image = DaoManager.getInstance().getImageDao().queryBuilder()
                    .where(ImageDao.Properties.contentId.eq(userContent.getContent().getUid()),
                            ImageDao.Properties.stage.eq("NORMAL"))
                    .limit(1).unique();
            if (image == null) {
                // No image at the "NORMAL" stage: the same query without the stage filter.
                // limit(1) keeps unique() from failing when the content has several images, and
                // the row picked is whichever the query returns first.
                image = DaoManager.getInstance().getImageDao().queryBuilder()
                        .where(ImageDao.Properties.contentId.eq(userContent.getContent().getUid()))
                        .limit(1).unique();
            }

            return image;
        }
        // Reached when neither link applies; image is still null here.
        return image;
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
     * Builds a new array on each call listing every persisted property in the constructor's order;
     * the tracker below takes its list from here.
     */
    public WritableProperty<?>[] getProperties() {
        return new WritableProperty[] {
                uid,
                alertMsg,
                badgeNumber,
                cmd,
                contentClass,
                contentUid,
                created,
                customMsg,
                forcePushType,
                lastChanged,
                name,
                recipientUid,
                reqId,
                senderUid,
                sound,
                state,
                systemMessageId,
                trackableToken,
                type
        };
    }

    /**
     * Initialized after all property fields because initializers run in text order; declared
     * earlier, getProperties would hand it null entries. It is built before any constructor body
     * runs, so it gets the property objects before setInitialValue fills them.
     */
    protected transient PropertyChangeTracker propertyChangeTracker = new PropertyChangeTracker(getProperties());

    public PropertyChangeTracker getPropertyChangeTracker() {
        return propertyChangeTracker;
    }

    public Long getRecipientUid() {
        return recipientUid.getValue();
    }

    public WritableProperty<Long> getRecipientUidProperty() {
        return recipientUid;
    }

    public String getReqId() {
        return reqId.getValue();
    }

    public WritableProperty<String> getReqIdProperty() {
        return reqId;
    }

    public Long getSenderUid() {
        return senderUid.getValue();
    }

    public WritableProperty<Long> getSenderUidProperty() {
        return senderUid;
    }

    public String getSound() {
        return sound.getValue();
    }

    public WritableProperty<String> getSoundProperty() {
        return sound;
    }

    public String getState() {
        return state.getValue();
    }

    public WritableProperty<String> getStateProperty() {
        return state;
    }

    public String getSystemMessageId() {
        return systemMessageId.getValue();
    }

    public WritableProperty<String> getSystemMessageIdProperty() {
        return systemMessageId;
    }

    public String getTrackableToken() {
        return trackableToken.getValue();
    }

    public WritableProperty<String> getTrackableTokenProperty() {
        return trackableToken;
    }

    public String getType() {
        return type.getValue();
    }

    public WritableProperty<String> getTypeProperty() {
        return type;
    }

    public Long getUid() {
        return uid.getValue();
    }

    public WritableProperty<Long> getUidProperty() {
        return uid;
    }

    /**
     * Loads the linked user content only when contentClass is "UserContent" and contentUid is set,
     * caching the outcome, null included, after the first call.
     */
    public UserContent getUserContent() {
        if (userContentChecked) {
            return userContent;
        }
        userContentChecked = true;
        if ("UserContent".equals(getContentClass()) &&
                this.getContentUid() != null) {
            userContent = DaoManager.getInstance().getUserContentDao().load(this.getContentUid());
            return userContent;
        }
        // Any other content class, such as "Image", or a missing contentUid, caches null.
        userContent = null;
        return userContent;
    }

    /**
     * Consistent with equals: uid's hash, or 0 for a null uid, so unsaved instances share one
     * bucket.
     */
    @Override
    public int hashCode() {
        return getUid() != null ? getUid().hashCode() : 0;
    }

    /**
     * Reloads this entity through the DAO for its class; the cached JSON map, user content and
     * image are not reset by it.
     */
    public void refresh() {
        DaoManager.getInstance().getDao(Notification.class).refresh(this);
    }

    /**
     * Setters write through setValue, while the constructors load values with setInitialValue.
     */
    public void setAlertMsg(String alertMsg) {
        this.alertMsg.setValue(alertMsg);
    }

    public void setBadgeNumber(Long badgeNumber) {
        this.badgeNumber.setValue(badgeNumber);
    }

    public void setCmd(String cmd) {
        this.cmd.setValue(cmd);
    }

    /**
     * Changing the content link leaves the userContent and image caches as they are.
     */
    public void setContentClass(String contentClass) {
        this.contentClass.setValue(contentClass);
    }

    public void setContentUid(Long contentUid) {
        this.contentUid.setValue(contentUid);
    }

    public void setCreated(Date created) {
        this.created.setValue(created);
    }

    /**
     * Does not touch customMsgJson, so getCustomMsgJson and getAlertTitle keep any map already
     * parsed.
     */
    public void setCustomMsg(String customMsg) {
        this.customMsg.setValue(customMsg);
    }

    public void setForcePushType(String forcePushType) {
        this.forcePushType.setValue(forcePushType);
    }

    public void setLastChanged(Date lastChanged) {
        this.lastChanged.setValue(lastChanged);
    }

    public void setName(String name) {
        this.name.setValue(name);
    }

    public void setRecipientUid(Long recipientUid) {
        this.recipientUid.setValue(recipientUid);
    }

    public void setReqId(String reqId) {
        this.reqId.setValue(reqId);
    }

    public void setSenderUid(Long senderUid) {
        this.senderUid.setValue(senderUid);
    }

    public void setSound(String sound) {
        this.sound.setValue(sound);
    }

    public void setState(String state) {
        this.state.setValue(state);
    }

    public void setSystemMessageId(String systemMessageId) {
        this.systemMessageId.setValue(systemMessageId);
    }

    public void setTrackableToken(String trackableToken) {
        this.trackableToken.setValue(trackableToken);
    }

    public void setType(String type) {
        this.type.setValue(type);
    }

    /**
     * Changes the result of equals and hashCode, which matters for an instance already held in a
     * hash set or as a map key.
     */
    public void setUid(Long uid) {
        this.uid.setValue(uid);
    }

    /**
     * Concatenates the property objects themselves, not getValue(), so each part's text comes from
     * the property's toString; customMsg is printed whole.
     */
    @Override
    public String toString() {
        return "Notification{" +
                "uid=" + uid +
                ", alertMsg='" + alertMsg + '\'' +
                ", badgeNumber=" + badgeNumber +
                ", cmd='" + cmd + '\'' +
                ", contentClass='" + contentClass + '\'' +
                ", contentUid=" + contentUid +
                ", created=" + created +
                ", customMsg='" + customMsg + '\'' +
                ", forcePushType='" + forcePushType + '\'' +
                ", lastChanged=" + lastChanged +
                ", name='" + name + '\'' +
                ", recipientUid=" + recipientUid +
                ", reqId='" + reqId + '\'' +
                ", senderUid=" + senderUid +
                ", sound='" + sound + '\'' +
                ", state='" + state + '\'' +
                ", systemMessageId='" + systemMessageId + '\'' +
                ", trackableToken='" + trackableToken + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Writes the current values back through the DaoManager singleton.
     */
    public void update() {
        DaoManager.getInstance().update(this);
    }
}
