/*
 * Carries a server error as an IOException: a statusCode and an optional parsed Body, with
 * getMessage picking the most specific text available.
 */
package de.velmevel.plakaat.net;

import java.io.IOException;

public class ServerException extends IOException {

	public String statusCode;
	public Body body;
	public String forceMessage;

	public Body getBody() {
		return body;
	}

	/**
	 * -1 means no body was set; a body without a code reports 0, the int default.
	 */
	public int getCode() {
		return body != null ? body.code : -1;
	}

	public String getExceptionClass() {
		return body != null ? body.exceptionClass : null;
	}

	/**
	 * The order is a non-empty forceMessage, then body.message, then the superclass message, then
	 * toString; toString does not call getMessage, so the last fallback cannot recurse.
	 */
	@Override
	public String getMessage() {
		if (forceMessage != null && !"".equals(forceMessage)) {
			return forceMessage;
		}
		if (body != null && body.message != null) {
			return body.message;
		}
		return super.getMessage() != null ? super.getMessage() : toString();
	}

	public String getStatusCode() {
		return statusCode;
	}

	@Override
	public String toString() {
		return "ServerException{" +
				"statusCode='" + statusCode + '\'' +
				", body=" + body +
				'}';
	}

	public static class Body {
		public String message;
		public int code;
		public String exceptionClass;

		@Override
		public String toString() {
			return "Body{" +
					"message='" + message + '\'' +
					", code=" + code +
					", exceptionClass='" + exceptionClass + '\'' +
					'}';
		}
	}
}
