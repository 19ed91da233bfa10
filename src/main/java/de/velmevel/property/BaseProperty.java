/*
 * Holds one named value and announces replacements through a WeakPropertyChangeSupport, using the
 * property's name as the event key. Every construction also notifies a static, class-wide list of
 * weakly held creation listeners, so those listeners see each new property of any subclass.
 * setValue stores the new value first and fires only when isChanged reports a difference, while
 * setInitialValue stores without firing. Equality and hash depend on the exact class, the name and
 * the current value.
 */
package de.velmevel.property;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import de.velmevel.app.base.BaseUtils;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.util.events.ChangeHandler;
import de.velmevel.util.events.WeakPropertyChangeSupport;

public class BaseProperty<T> implements WritableProperty<T> {
    protected static Logger logger = Logger.getLogger(BaseProperty.class);
    /**
     * Shared by all instances; entries are weak references, so a listener that nothing else
     * references can be collected and is then skipped during notification.
     */
    protected static List<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();
    protected WeakPropertyChangeSupport changeSupport;
    protected String propertyName;
    protected T value;
    @Deprecated
    public BaseProperty(String propertyName, T value) {
        this(propertyName, value, null);
    }

    public BaseProperty(String propertyName, T value, WeakPropertyChangeSupport support) {
        super();
        this.propertyName = propertyName;
        this.value = value;
        // A caller-supplied support lets several properties fire through one support object; with
        // null, each property gets its own.
        changeSupport = support == null ? new WeakPropertyChangeSupport(this) : support;
        if (logger.debugOn) logger.debug(propertyName + ": constructor: " + this.value);

        // notify the global creation listeners
        if ((listeners != null) && (listeners.size() > 0)) {
            try {
                BaseUtils.iterate(listeners, new BaseUtils.Handler<WeakReference<Listener>, Void>() {
                    @Override
                    public Void handle(ResultHolder<Boolean> outResultHolder, WeakReference<Listener> t) {
                        Listener listener = t.get();
                        if (listener != null) listener.onPropertyCreated(BaseProperty.this);
                        return null;
                    }
                });
            } catch (Throwable ex) {
                // A failure in any listener is caught and logged at debug level, with the cause
                // attached only when debug is on, so construction still completes.
                logger.debugWithCause("Property: creationListener ex: " + ex.getMessage(),
                        logger.debugOn ? ex : null);
            }
        }
    }

    public static void addGlobalListener(Listener listener) {
        listeners.add(new WeakReference<Listener>(listener));
    }

    public static void removeGlobalListener(Listener listener) {
        BaseUtils.removeReference(listeners, listener);
    }

    public T getValue() {
        return value;
    }

    public void addListener(ChangeHandler listener) {
        getChangeSupport().addListener(propertyName, listener);
    }

    /**
     * The new value is stored before the event fires, so handlers calling getValue already see it;
     * the event carries the previous value as its old value.
     */
    public void setValue(T newValue) {
        if (logger.infoOn)
            logger.info(propertyName + ": setValue: " + newValue + " oldValue: " + value);

        T oldEvalValue = this.value;
        this.value = newValue;

        if (isChanged(oldEvalValue, newValue))
            getChangeSupport().firePropertyChange(propertyName, oldEvalValue, this.value);
    }

    /**
     * Compares references: two distinct but equal strings count as changed and fire an event,
     * while setting the same instance again fires nothing.
     */
    protected boolean isChanged(T oldValue, T newValue) {
        return oldValue != newValue;
    }

    public String getName() {
        return propertyName;
    }

    public void removeListener(ChangeHandler listener) {
        getChangeSupport().removeListener(propertyName, listener);
    }

    public WeakPropertyChangeSupport getChangeSupport() {
        return this.changeSupport;
    }

    // sets the value without firing a change event
    public void setInitialValue(T value) {
        if (logger.infoOn) logger.info(propertyName + ": setInitValue: " + value + " oldValue: " + this.value);
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if ((obj == null) || (getClass() != obj.getClass())) return false;

        BaseProperty other = ((BaseProperty) obj);
        if (propertyName == null) {
            if (other.propertyName != null) return false;
        } else if (!propertyName.equals(other.propertyName)) return false;

        if (value == null) {
            if (other.value != null) return false;
        } else if (!value.equals(other.value)) return false;

        return true;
    }

    /**
     * Combines the name and value hashes to match equals, so the hash changes whenever the value
     * does; a property kept in a hash-based set while its value changes is no longer found there.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + (propertyName == null ? 0 : propertyName.hashCode());
        result = prime * result + (value == null ? 0 : value.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return this.getClass()
                .getSimpleName()
                + " [propertyName=" + propertyName + ", value=" + value + "]";
    }

    public interface Listener {
        public <T> void onPropertyCreated(BaseProperty<T> property);
    }


}
