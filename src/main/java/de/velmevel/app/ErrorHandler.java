/*
 * Receives throwables; ErrorReporter passes each reported one here.
 */
package de.velmevel.app;

public interface ErrorHandler {
	void handleException(Throwable e);
}
