/*
 * Callback that receives the copied change events forwarded by WeakPropertyChangeSupport's
 * wrappers.
 */
package de.velmevel.util.events;

public interface ChangeHandler
{
	public void propertyChanged(DescriptivePropertyChangeEvent ev);

}
