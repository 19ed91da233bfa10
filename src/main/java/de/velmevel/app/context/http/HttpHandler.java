package de.velmevel.app.context.http;

import java.io.IOException;
import java.io.OutputStream;

import de.velmevel.base.collection.SafeList;

/**
 * Answers the requests whose URI names its class; RequestHandler creates one per request.
 * The answer, header included, is written to the output, and handleGet returns its status.
 */
public abstract class HttpHandler {
    protected RequestHandler requestHandler;
    protected OutputStream output;

    public abstract int handleGet(SafeList<GetPostElement> params) throws IOException;

    public abstract void handlePost(SafeList<GetPostElement> params) throws IOException;

    public void setRequestHandler(RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }
}
