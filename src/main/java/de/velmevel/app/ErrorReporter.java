/*
 * Static entry point that passes each throwable to a handler, created on first use as a
 * DefaultErrorHandler, and returns that same handler to the caller.
 */
package de.velmevel.app;

import de.velmevel.logging.Logger;

public class ErrorReporter  {
	private static Logger errorLogger = Logger.getLogger(ErrorReporter.class);
	
	private static ErrorHandler errorHandler = null;
	
	protected ErrorReporter() {
		super();
	}

	public static ErrorHandler getHandler() {
		if (errorHandler == null) {
			errorHandler = new DefaultErrorHandler();
		}
		return errorHandler;
	}
	
	public static ErrorHandler handle(Throwable ex) {
		getHandler().handleException(ex);
		return getHandler();
	}
}
