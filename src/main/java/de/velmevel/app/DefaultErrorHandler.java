/*
 * Default ErrorHandler that logs a throwable's message and stack trace at fatal level, then prints
 * the trace again with printStackTrace.
 */
package de.velmevel.app;

import de.velmevel.logging.Logger;
import de.velmevel.util.ThrowableUtils;

public class DefaultErrorHandler implements ErrorHandler {
	private static Logger log = Logger.getLogger(DefaultErrorHandler.class);
	
	public DefaultErrorHandler() {
		super();
	}

	@Override
	public void handleException(Throwable e) {

		log.fatal("exception: " + e.getMessage() +" \n" + getStackTrace(e));
		e.printStackTrace();
	}
	
	public String getStackTrace(Throwable t) {
		return ThrowableUtils.stackTraceToString(t);
	}
}
