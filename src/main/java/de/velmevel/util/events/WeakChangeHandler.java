package de.velmevel.util.events;

/** if the {@link PropertyChangeListener} should be WEAK, implement this interface which is a marker interface only */
public interface WeakChangeHandler extends ChangeHandler {}
