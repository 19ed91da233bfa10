package de.velmevel.plakaat.exception;

/**
 * Thrown by the model factories when JSON or a domain object can't be turned into rows. A checked
 * AppException, so callers that handle AppException handle it too.
 */
public class ModelException extends AppException {

    public ModelException(String msg) {
        super(msg);
    }

    public ModelException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
