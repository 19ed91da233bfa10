/*
 * Logs each REST client exception with its cause at fatal level; it neither rethrows nor converts
 * it.
 */
package de.velmevel.plakaat.net;

import de.velmevel.logging.Logger;

public class DefaultRestErrorHandler {

    final Logger log = Logger.getLogger(getClass());

    public void onRestClientExceptionThrown(org.springframework.core.NestedRuntimeException ex) {
        log.fatalWithCause("onRestClientExceptionThrown: ex: " + ex.getMessage(), ex);
    }

}
