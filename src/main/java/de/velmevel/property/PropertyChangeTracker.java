/*
 * Watches a set of properties and exposes, as its own Boolean value, whether any of them now
 * differs from the value it had before its first observed change. For each tracked name, the first
 * event's old value is kept as the original. Later events compare their new value with it and add
 * the name to, or drop it from, the changedNames list. The tracker's value is recalculated after
 * each event, and reset starts a fresh baseline.
 */
package de.velmevel.property;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import de.velmevel.base.collection.SafeList;
import de.velmevel.logging.Logger;
import de.velmevel.util.events.ChangeHandler;
import de.velmevel.util.events.DescriptivePropertyChangeEvent;

public class PropertyChangeTracker extends BaseProperty<Boolean> implements ChangeHandler {
    protected Logger trackerLogger = Logger.getLogger(getClass());
    HashMap<String, Object> values = new HashMap<String, Object>();
    HashMap<String, Object> originals = new HashMap<String, Object>();
    final ListProperty<String> changedNames;
    final SafeList<String> trackedNames;
    final WritableProperty<?>[] trackedProperties;

    public PropertyChangeTracker(WritableProperty<?>... properties) {
        // The random suffix keeps each tracker's own event name distinct; the initial value is
        // false.
        super("PropertyChangeTracker_" + new Random().nextLong(), false);

        // Fires through the tracker's own change support, under this list's name plus ADDED or
        // REMOVED.
        changedNames = new ListProperty<String>(propertyName + "_propertyEvents",
                new SafeList<String>(), this.getChangeSupport());
        trackedNames = new SafeList<String>();
        trackedProperties = properties;

        if (trackedProperties == null) return;

        for (WritableProperty<?> p : properties) {
            trackedNames.add(p.getName());
            p.addListener(this);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(String propertyName) {
        return (T) values.get(propertyName);
    }

    @Override
    public void propertyChanged(DescriptivePropertyChangeEvent event) {
        String eventPropertyName = event.getPropertyName();

        // Events for names not passed to the constructor are ignored.
        if (!trackedNames.contains(eventPropertyName)) return;

        Object originalValue = originals.containsKey(eventPropertyName) ? originals.get(eventPropertyName)
                : event.getOldValue();
        Object newValue = event.getNewValue();

        values.put(event.getPropertyName(), event.getOldValue());
        originals.put(eventPropertyName, originalValue);

        // the property was changed back to the original value
        if (((newValue == null) && (originalValue == null))
                || ((newValue != null) && (event.getNewValue().equals(originalValue)))) {
            // Example: with original a, an event from a to b adds the name and the tracker turns
            // true; a later event from b to a matches the original, drops the name and the tracker
            // turns false.
            if (changedNames.getValue().contains(eventPropertyName)) changedNames
                    .removeElement(eventPropertyName);
        } else {
            if (!changedNames.getValue().contains(eventPropertyName))
                changedNames.addElement(eventPropertyName);
        }

        // Autoboxing yields the shared Boolean.TRUE and Boolean.FALSE instances, so the reference
        // check in isChanged fires an event only when the state flips.
        this.setValue(changedNames.size() > 0 ? true : false);

        if (trackerLogger.debugOn) {
            trackerLogger.debug("propertyChange: originalValue: " + originalValue + " newValue: "
                    + newValue + " eventPropertyName: " + eventPropertyName + " changed: "
                    + getValue() + " event: " + event);
        }
    }

    public void reset() {
        // don't remove listeners
        changedNames.setInitialValue(new SafeList<String>());
        values.clear();
        originals.clear();
        super.setValue(false);
    }

    public List<String> getChangedNames() {
        return changedNames.copyList();
    }

    public void untrackAll() {
        for (WritableProperty<?> p : trackedProperties) {
            p.removeListener(this);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        untrackAll();
        super.finalize();
    }

    @Override
    public String toString() {
        return "PropertyChangeTracker [ value=" + value
                + ((value != null) && value ? ", changedPropertyNames=" + changedNames.getValue() : "") + "]";
    }
}
