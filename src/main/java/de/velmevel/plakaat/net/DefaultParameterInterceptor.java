/*
 * Passes each outgoing request on unchanged, logging the request and the execution object at debug
 * level. It adds no parameters itself.
 */
package de.velmevel.plakaat.net;

import de.velmevel.logging.Logger;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class DefaultParameterInterceptor implements ClientHttpRequestInterceptor {

    final Logger log = Logger.getLogger(getClass());

    @Override
    public ClientHttpResponse intercept(HttpRequest req,
                                        byte[] body,
                                        ClientHttpRequestExecution execution)
            throws IOException {
        if (log.debugOn) {
            log.debug("intercept: req(" + req.getClass() + "): " + req);
        }
        if (log.debugOn) {
            log.debug("intercept: execution(" + execution.getClass() + "): " + execution);
        }
        // Request and body go on untouched; the response and any IOException from the rest of the
        // chain reach the caller as they are.
        return execution.execute(req, body);

    }

}
