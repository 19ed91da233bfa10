/*
 * Callback pair for a request's outcome: onSuccess with the result, or onError with the server
 * error and the underlying exception. RequestListener only logs, and only when built with a
 * logger; RequestListenerWrapper passes both callbacks on to another listener and does nothing if
 * that listener is null.
 */
package de.velmevel.plakaat.net;

import de.velmevel.logging.Logger;

public interface IRequestListener<R> {
    void onSuccess(R result);

    void onError(ServerException result, Throwable originalException);

    public class RequestListener<R> implements IRequestListener<R> {
        //priv: support logging
        final Logger log;
        final String prefix;

        /**
         * With no logger, both callbacks do nothing.
         */
        public RequestListener() {
            this.log = null;
            this.prefix = null;
        }

        public RequestListener(String prefix, Logger log) {
            this.log = log;
            this.prefix = prefix;
        }

        @Override
        public void onError(ServerException result, Throwable originalException) {
            // priv: support logging
            if (result != null) {
                // A non-null ServerException is the one whose message is logged; a null result
                // leaves originalException as given.
                originalException = result;
            }
            if ((log != null) && log.infoOn) {
                // The stack trace is attached only at debug level; at info level only the message
                // is logged.
                log.fatalWithCause(prefix + "$onError: " + originalException.getMessage(),
                        !log.debugOn ? null : originalException);
            }
        }

        @Override
        public void onSuccess(R result) {
            // priv: support logging
            if ((log != null) && log.infoOn) {
                log.info(prefix + "$onSuccess: " + (result));
            }
        }
    }

    public class RequestListenerWrapper<R> implements IRequestListener<R> {
        final IRequestListener<R> originator;

        public RequestListenerWrapper(IRequestListener<R> originator) {
            this.originator = originator;
        }

        @Override
        public void onError(ServerException result, Throwable originalException) {
            if (originator != null) {
                originator.onError(result, originalException);
            }
        }

        @Override
        public void onSuccess(R result) {
            if (originator != null) {
                originator.onSuccess(result);
            }
        }
    }
}
