/*
 * Holds one location record, its uid, timestamps and address fields, as observable properties that
 * share one WeakPropertyChangeSupport, plus a lazily loaded list of events whose location id
 * matches this uid. The events come from the attached DaoSession on first access, and the getter
 * throws DaoException if no session was attached through __setDaoSession. delete, update and
 * refresh go through the DaoManager singleton instead, and equals and hashCode depend on uid
 * alone.
 */
package de.velmevel.plakaat.domain;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.dao.DaoSession;
import de.velmevel.property.BaseProperty;
import de.velmevel.property.ListProperty;
import de.velmevel.property.PropertyChangeTracker;
import de.velmevel.property.WritableProperty;
import de.velmevel.util.events.WeakPropertyChangeSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Location {

    /**
     * Declared before the properties because initializers run in textual order and each property
     * is handed this instance; declared later, they would receive null.
     */
    protected transient WeakPropertyChangeSupport changeSupport = new WeakPropertyChangeSupport(this);

    /**
     * Property names combine the runtime simple class name with the field, e.g. "Location_uid",
     * and every value starts as null.
     */
    protected final BaseProperty<Long> uid = new BaseProperty<Long>(getClass().getSimpleName() + "_uid", null, changeSupport);
    protected final BaseProperty<Date> created = new BaseProperty<Date>(getClass().getSimpleName() + "_created", null, changeSupport);
    protected final BaseProperty<Date> lastChanged = new BaseProperty<Date>(getClass().getSimpleName() + "_lastChanged", null, changeSupport);
    protected final BaseProperty<String> name = new BaseProperty<String>(getClass().getSimpleName() + "_name", null, changeSupport);
    protected final BaseProperty<String> place = new BaseProperty<String>(getClass().getSimpleName() + "_place", null, changeSupport);
    protected final BaseProperty<String> street = new BaseProperty<String>(getClass().getSimpleName() + "_street", null, changeSupport);
    protected final BaseProperty<String> streetNumber = new BaseProperty<String>(getClass().getSimpleName() + "_streetNumber", null, changeSupport);
    protected final BaseProperty<String> website = new BaseProperty<String>(getClass().getSimpleName() + "_website", null, changeSupport);
    protected final BaseProperty<String> zipCode = new BaseProperty<String>(getClass().getSimpleName() + "_zipCode", null, changeSupport);
    /**
     * An empty list marks the events as not yet loaded for getEvents.
     */
    protected final ListProperty<Event> events = new ListProperty<Event>(getClass().getSimpleName() + "_events", new ArrayList<Event>(), changeSupport);

    public Location() {
    }

    public Location(Long uid) {
        this();
        this.uid.setInitialValue(uid);
    }

    /**
     * Sets all nine columns through setInitialValue, while the public setters use setValue; events
     * stays empty until getEvents runs.
     */
    public Location(Long uid, Date created, Date lastChanged, String name, String place, String street, String streetNumber, String website, String zipCode) {
        this();
        this.uid.setInitialValue(uid);
        this.created.setInitialValue(created);
        this.lastChanged.setInitialValue(lastChanged);
        this.name.setInitialValue(name);
        this.place.setInitialValue(place);
        this.street.setInitialValue(street);
        this.streetNumber.setInitialValue(streetNumber);
        this.website.setInitialValue(website);
        this.zipCode.setInitialValue(zipCode);
    }

    /**
     * Routed through the DaoManager singleton, not the attached daoSession.
     */
    public void delete() {
        DaoManager.getInstance().delete(this);
    }

    /**
     * Equal only for the same runtime class and the same uid; two instances with null uid compare
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        Location location = (Location)o;
        return getUid() != null ? getUid().equals(location.getUid()) : location.getUid() == null;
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
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<Event> getEvents() {
        // A size of 0 triggers the query, so a location with no events queries again on every
        // call.
        if(events.size() == 0) {
            __throwIfDetached();
            // Queried by this location's uid outside the lock; throws DaoException first if no
            // session is attached.
            List<Event> eventsNew = daoSession.getEventDao().findByLocationId(uid.getValue());
            synchronized (this) {
                // Rechecked under the lock so a list another thread filled meanwhile is kept.
                if(events.size() == 0) {
                    events.setInitialValue(eventsNew);
                }
            }
        }
        return events.getValue();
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

    public String getPlace() {
        return place.getValue();
    }

    public WritableProperty<String> getPlaceProperty() {
        return place;
    }

    @SuppressWarnings("unchecked")
    public WritableProperty<?>[] getProperties() {
        return (WritableProperty<?>[])new WritableProperty[]{
            uid,
            created,
            lastChanged,
            name,
            place,
            street,
            streetNumber,
            website,
            zipCode,
            events
        };
    }

    /**
     * Must follow the property fields, since getProperties runs during this initializer and would
     * otherwise collect nulls.
     */
    protected transient PropertyChangeTracker propertyChangeTracker = new PropertyChangeTracker(getProperties());

    public PropertyChangeTracker getPropertyChangeTracker() {
        return propertyChangeTracker;
    }

    public String getStreet() {
        return street.getValue();
    }

    public String getStreetNumber() {
        return streetNumber.getValue();
    }

    public WritableProperty<String> getStreetNumberProperty() {
        return streetNumber;
    }

    public WritableProperty<String> getStreetProperty() {
        return street;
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

    public String getZipCode() {
        return zipCode.getValue();
    }

    public WritableProperty<String> getZipCodeProperty() {
        return zipCode;
    }

    @Override
    public int hashCode() {
        // Matches equals: the uid's hash, or 0 for a null uid.
        return getUid() != null ? getUid().hashCode() : 0;
    }

    /** Convenient call for refreshing this entity through its DAO. */
    public void refresh() {
        // Reloads this instance through the DAO that DaoManager holds for Location.class.
        DaoManager.getInstance().getDao(Location.class).refresh(this);
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetEvents() {
        // Locks the same monitor as the guarded block in getEvents, so a reset cannot slip between
        // its inner size check and setInitialValue.
        events.setValue(null);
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

    public void setPlace(String place) {
        this.place.setValue(place);
    }

    public void setStreet(String street) {
        this.street.setValue(street);
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber.setValue(streetNumber);
    }

    public void setUid(Long uid) {
        this.uid.setValue(uid);
    }

    public void setWebsite(String website) {
        this.website.setValue(website);
    }

    public void setZipCode(String zipCode) {
        this.zipCode.setValue(zipCode);
    }

    @Override
    public String toString() {
        // Prints the property objects via their toString and leaves out events, so no DAO query
        // happens here.
        return "Location{" +
                "uid=" + uid +
                ", created=" + created +
                ", lastChanged=" + lastChanged +
                ", name='" + name + '\'' +
                ", place='" + place + '\'' +
                ", street='" + street + '\'' +
                ", streetNumber='" + streetNumber + '\'' +
                ", website='" + website + '\'' +
                ", zipCode='" + zipCode + '\'' +
                '}';
    }

    /**
     * Saves through DaoManager rather than the attached session.
     */
    public void update() {
        DaoManager.getInstance().update(this);
    }

    /**
     * Set through __setDaoSession; only getEvents needs it, and transient keeps it out of
     * serialization.
     */
    private transient DaoSession daoSession;
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * Reached only when getEvents has to query, so an already loaded list is returned even without
     * a session.
     */
    private void __throwIfDetached() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
