/*
 * Read side of a named property: its current value plus adding and removing change handlers.
 */
package de.velmevel.property;

import de.velmevel.util.events.ChangeHandler;

public interface ObservableProperty<T> {

    public T getValue();

    public void addListener(ChangeHandler listener);

    public String getName();

    public void removeListener(ChangeHandler listener);

}
