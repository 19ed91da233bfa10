/*
 * Runs HttpServer on a port the system picks, with a daemon thread accepting connections until the
 * server socket closes, and sends it raw HTTP/1.0 over a plain Socket. The tests check a webroot
 * page, GreetingHandler reached by its class name in the path, a 404 for a missing file or for a
 * POST with no handler, and a 400 for a request cut off before its blank line.
 */
package de.velmevel.app.context.http;

import de.velmevel.app.BaseApplication;
import static org.junit.Assert.assertTrue;

import de.velmevel.base.collection.SafeList;

import java.io.IOException;
import java.net.Socket;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The library's short example: a /webroot page and an HttpHandler's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HttpServerTest {
    private final HttpServer server = new HttpServer();

    @Before
    public void listen() throws Exception {
        // Port 0 lets the system choose a free port, which send reads back from serverSocket.
        server.listen(0);
        Thread acceptor = new Thread() {
            public void run() {
                while (!server.serverSocket.isClosed()) server.acceptConnection(null);
            }
        };
        // A daemon thread, so the accept loop cannot keep the JVM running after the tests finish.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private String get(String uri) throws IOException {
        return send("GET " + uri + " HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n");
    }

    /** Sends the request, ends the client's side and reads the answer up to the server's close. */
    private String send(String request) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", server.serverSocket.getLocalPort())) {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(request.getBytes());
            // Half-closing the output sends end-of-stream, which is how a cut-off request reaches
            // the server. The five-second timeout fails a hung read rather than blocking forever.
            socket.shutdownOutput();
            // The \A delimiter matches only at the start of input, so next() returns everything up
            // to the server's close.
            return new Scanner(socket.getInputStream()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void servesWebrootPageAndHandlerAnswer() throws Exception {
        String page = get("/");
        assertTrue(page, page.startsWith("HTTP/1.0 200 OK") && page.contains("Content-type: text/html"));
        assertTrue(page, page.endsWith("<h1>Posters</h1></body></html>\n"));

        // The path names the handler class in full, and the query's name parameter reaches
        // handleGet as the first element.
        String answer = get("/de.velmevel.app.context.http.GreetingHandler?name=Anna");
        assertTrue(answer, answer.startsWith("HTTP/1.0 200 OK") && answer.endsWith("\r\n\r\nHello Anna"));
    }

    @Test
    public void handlerWithoutQueryAnswersAndMissingFileIsNotFound() throws Exception {
        String answer = get("/de.velmevel.app.context.http.GreetingHandler");
        assertTrue(answer, answer.endsWith("\r\n\r\nHello world"));

        String missing = get("/missing.html");
        assertTrue(missing, missing.startsWith("HTTP/1.0 404 Not Found") && missing.contains("missing.html"));
    }

    @Test
    public void requestEndedBeforeItsBlankLineIsABadRequest() throws Exception {
        // Stops after the Host header, without the empty line that ends the headers.
        String answer = send("GET /index.html HTTP/1.0\r\nHost: 127.0.0.1\r\n");
        assertTrue(answer, answer.startsWith("HTTP/1.0 400 Bad Request"));
    }

    @Test
    public void postToAPathWithoutHandlerIsNotFound() throws Exception {
        String answer = send("POST /missing HTTP/1.0\r\nContent-Length: 6\r\n\r\nname=A");
        assertTrue(answer, answer.startsWith("HTTP/1.0 404 Not Found") && answer.contains("missing"));
    }
}

/** Greets the first query parameter's value. */
class GreetingHandler extends HttpHandler {
    @Override
    public int handleGet(SafeList<GetPostElement> params) throws IOException {
        // With no query parameters, the name falls back to "world".
        byte[] body = ("Hello " + (params.isEmpty() ? "world" : params.get(0).fieldValue)).getBytes();
        output.write(requestHandler.buildOkHeader("text/plain", body.length));
        output.write(body);
        return 200;
    }

    @Override
    public void handlePost(SafeList<GetPostElement> params) {
    }
}
