/*
 * Adds setValue to the observable property contract, so callers can replace the value.
 */
package de.velmevel.property;

public interface WritableProperty<T> extends ObservableProperty<T> {

    public void setValue(T newValue);

}
