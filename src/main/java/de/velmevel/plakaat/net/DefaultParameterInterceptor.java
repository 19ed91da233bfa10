package de.velmevel.plakaat.net;

import de.velmevel.logging.Logger;

import java.io.IOException;

import org.b.c.a.f;
import org.b.c.a.h;
import org.b.c.a.i;

/**
 * Passes every request and body on unchanged; it only logs them when debug logging is on.
 */
public class DefaultParameterInterceptor implements h {

    final Logger log = Logger.getLogger(getClass());

    @Override
    public i intercept(org.b.c.h req,
                       byte[] body,
                       f execution)
            throws IOException {
        if (log.debugOn) {
            log.debug("intercept: req(" + req.getClass() + "): " + req);
        }
        if (log.debugOn) {
            log.debug("intercept: execution(" + execution.getClass() + "): " + execution);
        }
        return execution.a(req, body);

    }

}
