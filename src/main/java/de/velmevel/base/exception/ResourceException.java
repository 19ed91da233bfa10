/*
 * A checked exception carrying an optional message and no other state.
 */
package de.velmevel.base.exception;

public class ResourceException extends Exception {
	
	public ResourceException() {
		super();
	}
	
	public ResourceException(String message) {
		super(message);
	}
	
}
