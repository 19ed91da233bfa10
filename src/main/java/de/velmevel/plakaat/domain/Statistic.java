/*
 * Holds one statistic record as seventeen observable properties that all report through one shared
 * change-support object. There are no relationships: userUid is kept only as a plain key, and
 * nothing here loads the User it may refer to. The constructors run the no-arg constructor first,
 * so the PropertyChangeTracker is built over getProperties before any initial value is applied.
 * Setters then write through setValue. Persistence calls go through the DaoManager singleton, and
 * equality and hashing use only uid.
 */
package de.velmevel.plakaat.domain;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.property.BaseProperty;
import de.velmevel.property.PropertyChangeTracker;
import de.velmevel.property.WritableProperty;
import de.velmevel.util.events.WeakPropertyChangeSupport;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

public class Statistic {

    /**
     * Must be declared above every property, since each initializer below passes this reference
     * and instance initializers run in textual order.
     */
    protected transient WeakPropertyChangeSupport changeSupport = new WeakPropertyChangeSupport(this);
    /**
     * Names follow "<runtime simple name>_<field>", e.g. "Statistic_uid". A subclass would prefix
     * its own name because getClass() is used.
     */
    protected final BaseProperty<Long> uid = new BaseProperty<Long>(getClass().getSimpleName() + "_uid", null, changeSupport);
    protected final BaseProperty<String> appv = new BaseProperty<String>(getClass().getSimpleName() + "_appv", null, changeSupport);
    protected final BaseProperty<String> cmd = new BaseProperty<String>(getClass().getSimpleName() + "_cmd", null, changeSupport);
    protected final BaseProperty<Date> created = new BaseProperty<Date>(getClass().getSimpleName() + "_created", null, changeSupport);
    protected final BaseProperty<String> data = new BaseProperty<String>(getClass().getSimpleName() + "_data", null, changeSupport);
    /**
     * The numeric fields are boxed Long values that start as null. Unboxing an unset one into a
     * primitive throws NullPointerException.
     */
    protected final BaseProperty<Long> duration = new BaseProperty<Long>(getClass().getSimpleName() + "_duration", null, changeSupport);
    protected final BaseProperty<Long> httpStatus = new BaseProperty<Long>(getClass().getSimpleName() + "_httpStatus", null, changeSupport);
    protected final BaseProperty<String> ipAddress = new BaseProperty<String>(getClass().getSimpleName() + "_ipAddress", null, changeSupport);
    protected final BaseProperty<Date> lastChanged = new BaseProperty<Date>(getClass().getSimpleName() + "_lastChanged", null, changeSupport);
    protected final BaseProperty<String> query = new BaseProperty<String>(getClass().getSimpleName() + "_query", null, changeSupport);
    protected final BaseProperty<String> reqId = new BaseProperty<String>(getClass().getSimpleName() + "_reqId", null, changeSupport);
    protected final BaseProperty<String> requestURI = new BaseProperty<String>(getClass().getSimpleName() + "_requestURI", null, changeSupport);
    protected final BaseProperty<String> responseString = new BaseProperty<String>(getClass().getSimpleName() + "_responseString", null, changeSupport);
    protected final BaseProperty<String> schema = new BaseProperty<String>(getClass().getSimpleName() + "_schema", null, changeSupport);
    protected final BaseProperty<String> systemName = new BaseProperty<String>(getClass().getSimpleName() + "_systemName", null, changeSupport);
    protected final BaseProperty<Long> ts = new BaseProperty<Long>(getClass().getSimpleName() + "_ts", null, changeSupport);
    /**
     * A plain Long key with no relation logic attached, unlike the userId/user pair in Profile.
     */
    protected final BaseProperty<Long> userUid = new BaseProperty<Long>(getClass().getSimpleName() + "_userUid", null, changeSupport);

    protected transient PropertyChangeTracker propertyChangeTracker;
    private transient de.velmevel.plakaat.dao.DaoSession daoSession;

    public Statistic() {
        // Builds the tracker over all seventeen properties. Adding a field means adding it to
        // getProperties too, or the tracker never sees it.
        propertyChangeTracker = new PropertyChangeTracker(getProperties());
    }

    public Statistic(Long uid) {
        this();
        this.uid.setInitialValue(uid);
    };

    /**
     * The parameters follow the same order as the fields and getProperties. Several neighbouring
     * parameters share a type (e.g. cmd and data are both String), so passing arguments in the
     * wrong order still compiles and silently fills the wrong properties.
     */
    public Statistic(Long uid, String appv, String cmd, Date created, String data, Long duration, Long httpStatus, String ipAddress, java.util.Date lastChanged, String query, String reqId, String requestURI, String responseString, String schema, String systemName, Long ts, Long userUid) {
        this();
        // Each value goes through setInitialValue, unlike the public setters, which use setValue.
        this.uid.setInitialValue(uid);
        this.appv.setInitialValue(appv);
        this.cmd.setInitialValue(cmd);
        this.created.setInitialValue(created);
        this.data.setInitialValue(data);
        this.duration.setInitialValue(duration);
        this.httpStatus.setInitialValue(httpStatus);
        this.ipAddress.setInitialValue(ipAddress);
        this.lastChanged.setInitialValue(lastChanged);
        this.query.setInitialValue(query);
        this.reqId.setInitialValue(reqId);
        this.requestURI.setInitialValue(requestURI);
        this.responseString.setInitialValue(responseString);
        this.schema.setInitialValue(schema);
        this.systemName.setInitialValue(systemName);
        this.ts.setInitialValue(ts);
        this.userUid.setInitialValue(userUid);
    }

/** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(de.velmevel.plakaat.dao.DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    private void __throwIfDetached() {
        // Fires only if a caller invokes this check before __setDaoSession has supplied a session.
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public void delete() {
        // Delegates to the DaoManager singleton. Nothing here requires daoSession to be set.
        DaoManager.getInstance().delete(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Statistic that = (Statistic) o;
        // Only uid matters. Two records with equal uids are equal even if every other field
        // differs, and two unsaved records with null uids are equal.
        return this.getUid() != null ? this.getUid().equals(that.getUid()) : that.getUid() == null;
    }

    public String getAppv() {
        return appv.getValue();
    }

    public WritableProperty<String> getAppvProperty() {
        return appv;
    }

    public WeakPropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    public String getCmd() {
        return cmd.getValue();
    }

    public WritableProperty<String> getCmdProperty() {
        return cmd;
    }

    public Date getCreated() {
        return created.getValue();
    }

    public WritableProperty<Date> getCreatedProperty() {
        return created;
    }

    public String getData() {
        return data.getValue();
    }

    public WritableProperty<String> getDataProperty() {
        return data;
    }

    public Long getDuration() {
        return duration.getValue();
    }

    public WritableProperty<Long> getDurationProperty() {
        return duration;
    }

    public Long getHttpStatus() {
        // Returns the boxed value, which may be null until set or loaded.
        return httpStatus.getValue();
    }

    public WritableProperty<Long> getHttpStatusProperty() {
        return httpStatus;
    }

    public String getIpAddress() {
        return ipAddress.getValue();
    }

    public WritableProperty<String> getIpAddressProperty() {
        return ipAddress;
    }

    public Date getLastChanged() {
        return lastChanged.getValue();
    }

    public WritableProperty<Date> getLastChangedProperty() {
        return lastChanged;
    }

    public WritableProperty<?>[] getProperties() {
         // Returns a new array on every call, in field order. The constructor parameters and
         // toString follow the same order, which makes a missed field easy to spot when adding
         // one.
         return new WritableProperty[] {
                uid,
                appv,
                cmd,
                created,
                data,
                duration,
                httpStatus,
                ipAddress,
                lastChanged,
                query,
                reqId,
                requestURI,
                responseString,
                schema,
                systemName,
                ts,
                userUid};
    }

    public PropertyChangeTracker getPropertyChangeTracker() {
        return propertyChangeTracker;
    }

    public String getQuery() {
        return query.getValue();
    }

    public WritableProperty<String> getQueryProperty() {
        return query;
    }

    public String getReqId() {
        return reqId.getValue();
    }

    public WritableProperty<String> getReqIdProperty() {
        return reqId;
    }

    public String getRequestURI() {
        return requestURI.getValue();
    }

    public WritableProperty<String> getRequestURIProperty() {
        return requestURI;
    }

    public String getResponseString() {
        return responseString.getValue();
    }

    public WritableProperty<String> getResponseStringProperty() {
        return responseString;
    }

    public String getSchema() {
        return schema.getValue();
    }

    public WritableProperty<String> getSchemaProperty() {
        return schema;
    }

    public String getSystemName() {
        return systemName.getValue();
    }

    public WritableProperty<String> getSystemNameProperty() {
        return systemName;
    }

    public Long getTs() {
        return ts.getValue();
    }

    public WritableProperty<Long> getTsProperty() {
        return ts;
    }

    public Long getUid() {
        return uid.getValue();
    }

    public WritableProperty<Long> getUidProperty() {
        return uid;
    }

    public Long getUserUid() {
        return userUid.getValue();
    }

    public WritableProperty<Long> getUserUidProperty() {
        return userUid;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null uid hashes to 0. Because uid can change through setUid, the hash
        // changes with it, so do not change uid while the instance sits in a hash-based
        // collection.
        return (getUid() != null ? getUid().hashCode() : 0);
    }

    public void refresh() {
        // Looks up the DAO by the Statistic class literal, so a subclass instance is still
        // refreshed through the Statistic DAO.
        DaoManager.getInstance().getDao(Statistic.class).refresh(this);
    }

    public void setAppv(String appv) {
        // The setters use setValue, the path meant for later edits, unlike the constructors'
        // setInitialValue.
        this.appv.setValue(appv);
    }

    public void setCmd(String cmd) {
        this.cmd.setValue(cmd);
    }

    public void setCreated(Date created) {
        this.created.setValue(created);
    }

    public void setData(String data) {
        this.data.setValue(data);
    }

    public void setDuration(Long duration) {
        this.duration.setValue(duration);
    }

    public void setHttpStatus(Long httpStatus) {
        this.httpStatus.setValue(httpStatus);
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress.setValue(ipAddress);
    }

    public void setLastChanged(Date lastChanged) {
        this.lastChanged.setValue(lastChanged);
    }

    public void setQuery(String query) {
        this.query.setValue(query);
    }

    public void setReqId(String reqId) {
        this.reqId.setValue(reqId);
    }

    public void setRequestURI(String requestURI) {
        this.requestURI.setValue(requestURI);
    }

    public void setResponseString(String responseString) {
        this.responseString.setValue(responseString);
    }

    public void setSchema(String schema) {
        this.schema.setValue(schema);
    }

    public void setSystemName(String systemName) {
        this.systemName.setValue(systemName);
    }

    public void setTs(Long ts) {
        this.ts.setValue(ts);
    }

    public void setUid(Long uid) {
        // Changing uid also changes the results of equals and hashCode for this instance.
        this.uid.setValue(uid);
    }

    public void setUserUid(Long userUid) {
        this.userUid.setValue(userUid);
    }

    @Override
    public String toString() {
        // Concatenates the property objects, so each part depends on BaseProperty's toString.
        // String fields are wrapped in single quotes and numbers and dates are not, and because
        // data and responseString are included, the output can be long.
        return "Statistic{" +
                "uid=" + uid +
                ", appv='" + appv + '\'' +
                ", cmd='" + cmd + '\'' +
                ", created=" + created +
                ", data='" + data + '\'' +
                ", duration=" + duration +
                ", httpStatus=" + httpStatus +
                ", ipAddress='" + ipAddress + '\'' +
                ", lastChanged=" + lastChanged +
                ", query='" + query + '\'' +
                ", reqId='" + reqId + '\'' +
                ", requestURI='" + requestURI + '\'' +
                ", responseString='" + responseString + '\'' +
                ", schema='" + schema + '\'' +
                ", systemName='" + systemName + '\'' +
                ", ts=" + ts +
                ", userUid=" + userUid +
                '}';
    }

    public void update() {
        // Delegates to the DaoManager singleton. This class does not check for a session here.
        DaoManager.getInstance().update(this);
    }
}
