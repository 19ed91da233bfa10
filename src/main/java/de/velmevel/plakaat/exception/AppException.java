/*
 * Checked exception carrying a message and, optionally, the cause behind it.
 */
package de.velmevel.plakaat.exception;

public class AppException extends Exception {

    public AppException(String msg) {
        super(msg);
    }

    public AppException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
