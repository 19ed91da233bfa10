package de.velmevel.util.events;

/** if the {@link PropertyChangeListener} should be STRONG, implement this interface which is a marker interface only */
public interface StrongChangeHandler extends ChangeHandler {}
