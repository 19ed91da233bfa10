/*
 * Unchecked exception for app errors, with or without a message.
 */
package de.velmevel.app;

public class AppException extends RuntimeException {

	
	public AppException() {
		super();
	}

	public AppException(String message) {
		super(message);
	}

}
