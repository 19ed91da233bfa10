/*
 * PropertyChangeEvent whose toString prints the source, property name, old value and new value on
 * separate indented lines inside braces. WeakPropertyChangeSupport passes handlers a copy of this
 * type.
 */
package de.velmevel.util.events;

import java.beans.PropertyChangeEvent;

@SuppressWarnings("serial")
public class DescriptivePropertyChangeEvent extends PropertyChangeEvent
{
	public DescriptivePropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue) {
		super(source, propertyName, oldValue, newValue);
	}

	@Override
	public String toString()
	{
		return "\npropertychangeevent" +
				"{ \n\tSource: " + this.getSource() +
				"\n\tPropertyName: " + this.getPropertyName() +
				"\n\tOldValue: " + this.getOldValue() +
				"\n\tNewValue: " + this.getNewValue() +
		"\n}";
	}
}
