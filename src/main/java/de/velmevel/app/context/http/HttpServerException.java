package de.velmevel.app.context.http;

/**
 * Should be thrown by our server when it has a serious problem.
 */
public class HttpServerException extends RuntimeException {
	/**
	 * -1 means no code was given. No constructor sets it.
	 */
	public int errorCode = -1;
	
	public HttpServerException() {
		super();
	}
	
	public HttpServerException(String message) {
		super(message);
	}
	
	public HttpServerException(String message, Exception ex) {
		super(message, ex);
	}
	
}
