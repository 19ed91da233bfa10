/*
 * Reads one HTTP request from the input stream into a bounded byte buffer, parses the request
 * line, URI and parameters, and answers it on the output stream. processRequest drives the flow:
 * readRequest fills buffer and sets rawRequest, method, requestUri, params and body (or an error
 * status), then handleGet or handlePost runs according to method. Both dispatchers first treat the
 * URI as the name of an HttpHandler class; GET falls back to serving a resource file. Any final
 * status other than 200 gets an HTML error page from buildErrorResponse. Response headers and
 * status digits are assembled by hand into byte arrays.
 */
package de.velmevel.app.context.http;

import de.velmevel.app.ErrorReporter;
import de.velmevel.util.StringHelper;
import de.velmevel.base.collection.SafeList;
import java.util.StringTokenizer;
import de.velmevel.base.resource.ResourceLoader;
import de.velmevel.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Date;
import java.util.NoSuchElementException;

/**
 * Reads a single HTTP request from the input stream and writes the response to the output stream.
 */
public class RequestHandler implements Runnable {


    /**
     * The logger is static, so the flags the constructor sets on it apply to every RequestHandler.
     */
    protected static Logger log = Logger.getLogger(RequestHandler.class);
    /**
     * Set by parseRequestLine: 1 for GET, 2 for POST, 0 for an unrecognised request line.
     * processRequest dispatches on this value.
     */
    protected int method;
    /**
     * Path taken from the request line. The query string is cut off, the default page is added
     * after a trailing slash, and the leading slash is removed. loadHandler also uses it as a
     * class name.
     */
    public String requestUri;
    /**
     * For POST, the trimmed text after the blank line. parseParams turns it into parameters.
     */
    protected String body;
    protected HttpMessage header;
    /**
     * processRequest seeds it with 500 to mean no error yet. readRequest overwrites it with 400,
     * 413 or 415, and parseRequestLine sets 0 for an unknown method.
     */
    protected int status;
    /**
     * String copy of the bytes read so far. The copy keeps request text intact after serveFile
     * reuses buffer.
     */
    protected String rawRequest;
    /**
     * Query parameters. Replaced only when the URI contains a '?', otherwise this empty list
     * stays.
     */
    protected SafeList params = new SafeList();
    /**
     * Number of request bytes stored in buffer, and so the offset for the next chunk.
     */
    protected int totalRead = 0;
    /**
     * Scratch space for the error page body. buildErrorResponse enlarges it when the escaped URI
     * does not fit, and the larger array is kept for later calls.
     */
    protected byte[] headerBuffer = new byte[512];
    protected InputStream input;
    protected OutputStream output;
    public HttpServerConfig config;
    protected Object context;
    protected int bufferSize;
    protected byte[] buffer;
    protected String rootPath;
    protected int port;

    public RequestHandler(InputStream is, OutputStream os, HttpServerConfig config, Object context,
                          String rootPath, int port) {
        super();
        this.input = is;
        this.output = os;
        this.config = config;
        this.context = context;
        // The buffer capacity in bytes is taken from config.socketTimeout. Any request longer than
        // that value is rejected with 413 by readRequest.
        this.bufferSize = this.config.socketTimeout;
        buffer = new byte[bufferSize];
        this.totalRead = 0;
        this.rootPath = rootPath;
        this.port = port;

        // Turning the flags off here also silences debug and info output for all other instances,
        // because log is shared.
        log.debugOn = false;
        log.infoOn = false;
        if (log.debugOn) log.debug("constructor");
    }

    /**
     * Matching is by case-sensitive suffix, and the first test that matches wins. For example,
     * "docs/index.htm" gives text/html, while "INDEX.HTML" falls through to text/plain.
     */
    public static String contentTypeFor(String uri) {
        String withExtension = uri;
        String contentType;
        if (withExtension.endsWith(".html") || withExtension.endsWith(".htm")) {
            contentType = "text/html";
        } else if (withExtension.endsWith(".xml")) {
            contentType = "text/xml";
        } else if (withExtension.endsWith(".class")) {
            contentType = "application/octet-stream";
        } else if (withExtension.endsWith(".gif")) {
            contentType = "image/gif";
        } else if (withExtension.endsWith(".jpg") || withExtension.endsWith(".jpeg")) {
            contentType = "image/jpeg";
        } else if (withExtension.endsWith(".png")) {
            contentType = "image/png";
        } else if (withExtension.endsWith(".bmp")) {
            contentType = HttpServerConfig.MIME_BMP;
        } else if (withExtension.endsWith(".mp3")) {
            contentType = "audio/mpeg";
        } else if (withExtension.endsWith(".mpeg")) {
            contentType = "video/mpeg";
        } else if (withExtension.endsWith(".mov")) {
            contentType = "video/quicktime";
        } else if (withExtension.endsWith(".json")) {
            contentType = "application/json";
        } else {
            contentType = "text/plain";
        }

        return contentType;
    }

    /**
     * @param status http status code
     * @param buf    the byte array the status code is written to
     * @param pos    the position of the first digit in buf
     * @description writes the three digit status code as ASCII characters
     */
    protected static void writeStatusCode(int status, byte[] buf, int pos) {
        // Produces exactly three ASCII digits, so only codes 0 to 999 come out correctly. For 404:
        // n=4 gives '4', status becomes 4, n=0 gives '0', and the last digit is '4'.
        int n = status / 100;
        buf[pos++] = (byte) (n + 48);
        status -= n * 100;
        n = status / 10;
        buf[pos++] = (byte) (n + 48);
        status -= n * 10;
        buf[pos++] = (byte) (status + 48);
    }


    // writes i as ASCII decimal digits and returns the number of bytes written
    private static int writeDecimal(int i, byte[] buf, int pos) {
        // Example: 1204 starts with x at one billion. Divisors larger than i are skipped until
        // 1000; after that, b forces the inner zero, giving '1','2','0','4' and a return value of
        // 4.
        int rc = 0;
        boolean b = false;
        // Zero needs its own case because no divisor in the loop is ever reached by i, so nothing
        // would be written.
        if (i == 0) {
            buf[pos++] = 48;
            ++rc;
        } else {
            // A minus sign is written first and counted in rc, then the magnitude is printed.
            if (i < 0) {
                buf[pos] = 45;
                i = -i;
                ++rc;
                ++pos;
            }

            int x;
            for (x = 1000000000; x > 0; x /= 10) {
                if (b || i >= x) {
                    int n = i / x;
                    buf[pos++] = (byte) (n + 48);
                    ++rc;
                    i -= n * x;
                    b = true;
                }
            }
        }

        return rc;
    }

    /**
     * Works in two passes. Counting '%' bytes sizes the output, since every three-byte escape
     * shrinks to one byte. '+' becomes a space. Bytes come from and go back to the platform
     * default charset.
     */
    public static String urlDecode(String url) {
        byte[] encoded = url.getBytes();
        int escapes = 0;
        int i = 0;

        for (i = 0; i < encoded.length; ++i) {
            if ((encoded[i] & 255) == 37) {
                ++escapes;
            }
        }

        // Each escape removes two bytes: for example, "a%20b" has 5 bytes and decodes into 3.
        byte[] decoded = new byte[encoded.length - (escapes << 1)];
        i = 0;
        int out = 0;

        while (i < encoded.length) {
            if ((encoded[i] & 255) == 37) {
                ++i;
                // Letters are lowered by 7 so that the low nibble gives their hex value. 'F' (70)
                // becomes 63, and 63 & 15 = 15; lowercase works the same way ('f' 102 to 95, low
                // nibble 15). So "%2F" gives 0x20 + 0x0F = 0x2F.
                if (encoded[i] > 64) {
                    encoded[i] -= 7;
                }

                decoded[out] = (byte) ((encoded[i] & 15) << 4);
                ++i;
                if (encoded[i] > 64) {
                    encoded[i] -= 7;
                }

                decoded[out] = (byte) ((encoded[i] & 15) + decoded[out]);
            } else {
                if (encoded[i] == 43) {
                    encoded[i] = 32;
                }

                decoded[out] = encoded[i];
            }

            ++i;
            ++out;
        }

        return new String(decoded);
    }

    private GetPostElement createPair() {
        return new GetPostElement();
    }

    /**
     * Finds the header case-insensitively by lowercasing a copy of the whole request. It then
     * reads from 16 characters past the match, the length of the searched text including its
     * space, up to the next CRLF in the original. For example, "content-length: 12\r\n" gives 12.
     * Returns -1 when the header is absent or empty; a non-numeric value throws
     * NumberFormatException.
     */
    public int getContentLength() {
        int contLen = 0;

        contLen = -1;
        String lMessage = (this.rawRequest).toLowerCase();
        int tempIndex = (lMessage).indexOf(("Content-Length: ").toLowerCase());
        // Clears body as a side effect; parseRequestLine sets it again later for POST.
        this.body = null;
        if (tempIndex != -1) {
            int currentIndex = tempIndex + 16;
            tempIndex = (this.rawRequest).indexOf("\r\n", currentIndex);
            String s = ((this.rawRequest).substring(currentIndex, tempIndex));
            if (s != null && s.length() != 0) {
                contLen = Integer.parseInt(s);
            }
        }

        return contLen;
    }

    /**
     * Loads the whole resource into memory first, so the exact Content-Length is known before the
     * header is written. A null stream means 404. A SocketException while sending returns the
     * preset 403. Other IOExceptions go to the caller after the stream is closed in finally.
     */
    protected int serveFile(InputStream is, String remoteFile) throws IOException {
        if (log.debugOn) log.debug("processGetRequest requestURI: " + this.requestUri);

        int status;
        if (is == null) {
            if (log.debugOn) log.debug("processGetRequest: file does not exist: " + remoteFile + " ");
            status = 404;
        } else {
            status = 403;

            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                int length;
                // Reuses the request buffer as the read chunk. The request bytes it held are
                // already copied into rawRequest.
                while ((length = is.read(this.buffer)) >= 0) {
                    bos.write(this.buffer, 0, length);
                }

                byte[] body = bos.toByteArray();
                byte[] header = this.buildOkHeader(contentTypeFor(remoteFile), body.length);
                this.output.write(header);
                this.output.write(body);
            } catch (SocketException e) {
                return status;
            } finally {
                is.close();
            }
            if (log.debugOn) log.debug("processGetRequest: end get");
            status = 200;
        }
        return status;
    }

    /**
     * Tests the first byte of this.buffer for 'p' or 'P'; callers pass that same array. Any method
     * starting with p takes the POST reading path in readRequest. parseRequestLine then leaves
     * method 0 for anything but "post ".
     */
    protected boolean isPostRequest(byte[] buffer) {
        return (this.buffer[0] == 112 || this.buffer[0] == 80);
    }

    /**
     * @param cause http status code
     * @description main error response method
     */
    protected byte[] buildErrorResponse(int cause) {
        // Builds the page in headerBuffer: BODY_START, the three-digit code, a space, the reason,
        // H1_END, and then, when a URI is known, FILE_NOT_FOUND_MESSAGE, the escaped URI and CRLF.
        // BODY_END closes the page. Header and page are then joined into one array.
        String errorName;

        System.arraycopy(HttpServerConfig.BODY_START, 0, headerBuffer, 0, HttpServerConfig.BODY_START.length);
        int offset = HttpServerConfig.BODY_START.length;

        // error number:
        writeStatusCode(cause, headerBuffer, offset);
        offset += 3;

        // error description
        headerBuffer[offset++] = (byte) ' ';
        switch (cause) {
            case 400:
                errorName = "Bad Request";
                break;
            case 401:
                errorName = "Unathorized";
                break;
            case 403:
                errorName = "Forbidden";
                break;
            case 404:
                errorName = "Not Found";
                break;

            case 413:
                errorName = "Request Entity Too Large";
                break;
            case 415:
                errorName = "Unsupported Media Type";
                break;
            case 500:
                errorName = "Internal Server Errord";
                break;
            case 501:
                errorName = "Not Implemented";
                break;
            case 503:
                errorName = "Service Unavailable";
                break;
            default:
                errorName = "Unknown Error";
                break;
        }
        if (log.debugOn) log.debug("errorDescription: " + errorName);
        byte[] errorDescription = errorName.getBytes();
        System.arraycopy(errorDescription, 0, headerBuffer, offset, errorDescription.length);
        offset += errorDescription.length;
        System.arraycopy(HttpServerConfig.H1_END, 0, headerBuffer, offset, HttpServerConfig.H1_END.length);
        offset += HttpServerConfig.H1_END.length;
        if (this.requestUri != null) {
            System.arraycopy(HttpServerConfig.FILE_NOT_FOUND_MESSAGE, 0, headerBuffer, offset, HttpServerConfig.FILE_NOT_FOUND_MESSAGE.length);
            offset += HttpServerConfig.FILE_NOT_FOUND_MESSAGE.length;
            // the request uri is escaped before it is written into the html page
            byte[] bHeaderBody = requestUri.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").getBytes();
            // The exact size needed is the bytes written so far, plus the escaped URI, two bytes
            // for CRLF, and BODY_END.
            int needed = offset + bHeaderBody.length + 2 + HttpServerConfig.BODY_END.length;
            if (headerBuffer.length < needed) {
                headerBuffer = Arrays.copyOf(headerBuffer, needed);
            }
            System.arraycopy(bHeaderBody, 0, headerBuffer, offset, bHeaderBody.length);
            offset += bHeaderBody.length;
            headerBuffer[offset++] = '\r';
            headerBuffer[offset++] = '\n';
        }
        System.arraycopy(HttpServerConfig.BODY_END, 0, headerBuffer, offset, HttpServerConfig.BODY_END.length);
        offset += HttpServerConfig.BODY_END.length;

        // A length of 0 makes buildHeader leave out Content-Length. The client learns where the
        // page ends when processRequest closes the output after writing it.
        byte[] header = buildHeader(cause, errorName, "text/html", 0);
        byte[] body = new byte[offset + header.length];
        System.arraycopy(header, 0, body, 0, header.length);
        System.arraycopy(headerBuffer, 0, body, header.length, offset);
        return body;
    }

    /**
     * Assembles into a fixed 384-byte array, so status line, date, server, type and length
     * together must fit in it. The filled part is then copied out at its exact size.
     */
    public byte[] buildHeader(int code, String message, String type, int length) {
        byte[] buf = new byte[384];
        int offset = 0;

        // status line
        System.arraycopy(HttpServerConfig.HTTP_10_PREFIX, 0, buf, offset, HttpServerConfig.HTTP_10_PREFIX.length);
        offset += HttpServerConfig.HTTP_10_PREFIX.length;
        writeStatusCode(code, buf, offset);
        offset += 3;
        buf[offset++] = (byte) ' ';
        byte[] b = message.getBytes();
        // Copies message.length() bytes, which equals the byte count only for single-byte
        // characters such as the ASCII reason phrases used here.
        System.arraycopy(b, 0, buf, offset, message.length());
        offset += message.length();
        //  end of line
        buf[offset++] = 13;
        buf[offset++] = 10;

        // The date uses Date.toString in the default time zone.
        String dateString = "Date: " + new Date();
        String serverString = "Server: Example WWW/0.1";
        String contentTypeString = "Content-type: ";
        byte[] header = (dateString + "\r\n" + serverString + "\r\n" + contentTypeString).getBytes();
        System.arraycopy(header, 0, buf, offset, header.length);
        offset += header.length;
        b = type.getBytes();
        System.arraycopy(b, 0, buf, offset, type.length());
        offset += type.length();
        //  end of line
        buf[offset++] = 13;
        buf[offset++] = 10;

        // For example, 1234 adds CONTENT_LENGTH_PREFIX, "1234" and CRLF. For 0 or less the line is
        // omitted.
        if (length > 0) {
            System.arraycopy(HttpServerConfig.CONTENT_LENGTH_PREFIX, 0, buf, offset, HttpServerConfig.CONTENT_LENGTH_PREFIX.length);
            offset += HttpServerConfig.CONTENT_LENGTH_PREFIX.length;
            offset += writeDecimal(length, buf, offset);
            buf[offset++] = 13;
            buf[offset++] = 10;
        }
        //  end of headers
        buf[offset++] = 13;
        buf[offset++] = 10;

        byte[] result = new byte[offset];
        System.arraycopy(buf, 0, result, 0, offset);
        return result;
    }

    /**
     * @param type   the content type
     * @param length the content length
     * @description return the byte array of the header of a success status (200) response line
     */
    public byte[] buildOkHeader(String type, int length) {
        return buildHeader(200, "OK", type, length);
    }

    /**
     * Splits on '&' and then '=' with StringTokenizer, and URL-decodes both parts. For example,
     * "a=1&b" gives (a,"1") and (b,""). Empty pieces such as "&&" are skipped by the tokenizer,
     * and in "a=1=2" only "1" is kept as the value. A fresh pair is created after every token, so
     * each added element is a distinct object.
     */
    protected SafeList parseParams(String getParam) {
        SafeList p = new SafeList();
        GetPostElement temp = this.createPair();

        for (StringTokenizer s = new StringTokenizer(getParam, "&"); s.hasMoreTokens(); temp = this.createPair()) {
            try {
                String element = s.nextToken();
                StringTokenizer st = new StringTokenizer(element, "=");
                temp.fieldName = urlDecode(st.nextToken());
                if (st.hasMoreTokens()) {
                    temp.fieldValue = urlDecode(st.nextToken());
                } else {
                    temp.fieldValue = "";
                }
                p.add(temp);
            } catch (NoSuchElementException e) {
                temp.fieldName = "";
                temp.fieldValue = "";
            }
        }

        return p;
    }

    /**
     * If no literal '?' is present, the whole URI is URL-decoded and searched again, so an encoded
     * %3F also separates the query. When a literal '?' exists, neither path nor parameters are
     * decoded. A pair that throws while being split is skipped.
     */
    protected void parseQueryString() {
        int it = this.requestUri.indexOf(63);
        if (it == -1) {
            this.requestUri = urlDecode(this.requestUri);
            it = this.requestUri.indexOf(63);
        }
        if (it != -1) {
            this.params = new SafeList();
            String paramsStr = this.requestUri.substring(it + 1, this.requestUri.length());
            this.requestUri = this.requestUri.substring(0, it);
            String[] arParams = StringHelper.split(paramsStr, "&");

            for (int i = 0; i < arParams.length; ++i) {
                try {
                    GetPostElement gpe = this.createPair();
                    String[] tmp = StringHelper.split(arParams[i], "=");
                    gpe.fieldName = tmp[0];
                    gpe.fieldValue = tmp.length > 1 ? tmp[1] : "";
                    this.params.add(gpe);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Every status other than 200 counts, including 0 from an unrecognised request line.
     */
    protected boolean isErrorStatus(int status) {
        return (status != 200);
    }

    /**
     * True when the first byte is 'G' or 'g', or when isPostRequest accepts it.
     */
    protected boolean isGetOrPostRequest(byte[] buffer) {
        return (this.buffer[0] == 71 || this.buffer[0] == 103 || this.isPostRequest(buffer));
    }


    /**
     * @description handle the get request: first, it tries to find the http handler class and calls its handleGet method
     * otherwise, it tries to find the file get the file and send it
     */
    protected int handleGet() {
        // A handler class named by the URI takes priority. Only ClassNotFoundException, which
        // loadHandler also raises for classes that are not HttpHandlers, leads to serving a file.
        // Other failures leave the default 400, or 401 for instantiation and access errors.
        int tempIndex = 400;
        try {
            tempIndex = loadHandler(this.requestUri).handleGet(this.params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            log.fatalWithCause("could not handleGet request", e);
        } catch (ClassNotFoundException cnf) {
            // no handler class: serve the request as a file
            String fileFullPath = this.config.getWebRoot() + this.requestUri;
            try {
                if (log.debugOn) log.debug("processGetRequest requestURI: " + this.requestUri);

                // This exception is thrown inside a catch clause, so the sibling catches below do
                // not see it. It leaves handleGet and reaches run, which hands it to
                // ErrorReporter.
                if (config.isSecure()) {
                    throw new RuntimeException("UseFileSystemAccess not impl");
                }

                // Wrapping the path in slashes and turning backslashes into slashes makes ".."
                // match as a first, last or only segment. For example, "../x" becomes "/../x/" and
                // yields 403.
                if (("/" + this.requestUri.replace('\\', '/') + "/").indexOf("/../") != -1) {
                    return 403;
                }

                tempIndex = this.serveFile(ResourceLoader.getInstance().getResourceStream(fileFullPath), fileFullPath);
            } catch (IOException e) {
                // After an IOException here the method returns the default 400.
                e.printStackTrace();
            }
        } catch (InstantiationException ie) {
            log.fatal(this.requestUri + " InstantiationException: " + ie.getMessage());
            tempIndex = 401;
        } catch (IllegalAccessException ie) {
            log.fatal(this.requestUri + " illegalaccessexception: " + ie.getMessage());
            tempIndex = 401;
        } catch (Exception e) {
            log.fatalWithCause("could not handleGet request", e);
        }
        return tempIndex;
    }

    /**
     * @param index the end index of the request header
     * @return the start index of the resouce name
     * @description parse the request line:
     * request --> e.g. GET /mywebapp/index.html HTTP/1.1\n
     */
    protected int parseRequestLine(int index) {
        // Matches the method name plus its space case-insensitively and returns where the URI
        // starts. For GET, index is the position of the final blank line. For POST, index is just
        // after it, so header is the text before index and body is the rest.
        if (this.rawRequest.regionMatches(true, 0, "get ", 0, 4)) {
            this.header = new HttpMessage(((this.rawRequest).substring(0, index)));
            this.method = 1;
            return 4;
        } else if (this.rawRequest.regionMatches(true, 0, "post ", 0, 5)) {
            if (log.debugOn) log.debug("post request");
            this.header = new HttpMessage(((this.rawRequest).substring(0, index)));
            // body is post params:
            this.body = ((this.rawRequest).substring(index));
            this.body = this.body.trim();
            this.method = 2;
            return 5;
        } else {
            // Status 0 no longer equals the 500 marker, so processRequest skips dispatch and sends
            // an error page with code "000" and "Unknown Error". This happens, for example, for
            // "PUT " or "gett /".
            this.method = 0;
            this.status = 0;
            return -1;
        }
    }

    /**
     * The URI is used directly as a fully qualified class name, looked up through this class's
     * loader without initializing it. newInstance needs an accessible no-argument constructor. A
     * class that exists but is not an HttpHandler is reported as ClassNotFoundException.
     */
    protected HttpHandler loadHandler(String requestUri)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException {
        String className = requestUri;
        Class cls = null;
        try {
            cls = Class.forName(className, false, RequestHandler.class.getClassLoader());
        } catch (ClassNotFoundException cnf) {
            throw cnf;
        }
        if (!HttpHandler.class.isAssignableFrom(cls)) {
            throw new ClassNotFoundException(className);
        }
        HttpHandler hh = (HttpHandler) cls.newInstance();
        hh.setRequestHandler(this);
        hh.setOutput(this.output);
        return hh;
    }

    /**
     * Runs for method values 2 to 5, but calls the handler only for 2, with parseParams applied to
     * the body. The handler's own return value is not used, so the result stays 200 after any
     * normal return. Loading failures map to 404, 501 or 401.
     */
    protected int handlePost() {
        log.print("processPostRequest called for requestURI:" + this.requestUri);
        log.print("processPostRequest called for requestMethod:" + this.method);
        HttpHandler hh = null;
        int tempIndex = 200;
        try {
            hh = loadHandler(this.requestUri);
            if (this.method == 2) {
                hh.handlePost(parseParams(this.body));
            }
        } catch (ClassNotFoundException cnf) {
            log.fatal(this.requestUri + " classnotfoundexception: " + cnf.getMessage());
            tempIndex = 404;
        } catch (InstantiationException ie) {
            log.fatal(this.requestUri + " instantiationexception:" + ie.getMessage());
            tempIndex = 501;
        } catch (IllegalAccessException ie) {
            log.fatal(this.requestUri + " illegalaccessexception: " + ie.getMessage());
            tempIndex = 401;
        } catch (IOException e) {

            log.fatalWithCause(this.requestUri + " ioexception: " + e.getMessage(), e);
            // The finally block still runs with tempIndex at 200, so the output is flushed and
            // closed before this exception leaves.
            throw new HttpServerException("Socket failure");
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new HttpServerException("error: " + this.requestUri);
        } finally {
            // flush and close the output unless an error response is still to be sent
            try {
                if (!isErrorStatus(tempIndex)) {
                    this.output.flush();
                    this.output.close();
                }
            } catch (IOException ioe) {
            }

        }

        return tempIndex;
    }

    /**
     * @description process the request and sends response
     */
    protected void processRequest() {
        // The 500 seed acts as a flag: only if readRequest left it untouched is the request
        // dispatched. If reading failed before the request line was parsed, method is still 0 and
        // the result becomes 415. Afterwards any non-200 status gets an error page, and both
        // streams are closed.
        if (log.debugOn) log.debug("processRequest called");
        this.status = 500;

        try {

            this.readRequestSafely();

            if (log.debugOn) log.debug("responseMess:" + this.status);
            // only if no error has occurred yet
            if (this.status == 500) {

                // if the request is a GET request then handle it,
                // otherwise it is an unsupported method
                if (this.method == 1) {
                    this.status = handleGet();
                } else if (this.method >= 2 && this.method <= 5) {
                    this.status = handlePost();
                } else {
                    this.status = 415;
                }
            }
            // if this is an error status then the error response has
            // not been sent yet so send it
            if (isErrorStatus(this.status)) {
                output.write(buildErrorResponse(this.status));
            }

            // close the streams

            output.flush();
            this.input.close();
            output.close();
            System.gc();


        } catch (IOException e) {
            System.gc();
            // An IOException whose message starts with "Software caused connection abort" is
            // dropped silently; any other is logged with the raw request and rethrown.
            if (!e.getMessage().startsWith("Software caused connection abort")) {
                log.fatal("request: " + this.rawRequest);
                throw new HttpServerException("Socket failure -> " + e.getMessage());
            }
        }
    }


    /**
     * An InterruptedIOException, which includes SocketTimeoutException, ends the request with
     * HttpServerException. Any other exception is only logged, and status keeps whatever
     * readRequest had set, often the 500 seed.
     */
    protected void readRequestSafely() {
        try {
            this.readRequest();
        } catch (InterruptedIOException eio) {
            eio.printStackTrace();
            log.fatal("interruptedioexception: " + eio.getMessage());
            throw new HttpServerException("Socket Timeout: " + eio.getMessage());
        } catch (IOException eio) {
            log.fatal("ioexception: " + eio.getMessage());
            eio.printStackTrace();
        } catch (Exception e) {
            log.fatal("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * @throws IOException
     * @description read the request from the browser into buffer
     */
    protected void readRequest() throws IOException {
        // Reads 256-byte chunks and appends them to buffer. The first chunk decides between the
        // GET and POST paths. A GET is complete when the bytes read so far end in CRLF CRLF; a
        // POST is complete once the header end and Content-Length show the body has fully arrived.
        // After that the request line is parsed into method, requestUri and params.
        if (log.debugOn) log.debug("readRequest");
        boolean end = false;
        int tempIndex = -1;
        boolean post = false;
        int requiredLength = -1;

        byte[] is = new byte[256];
        int len = 0;

        while (!end) {
            len = this.input.read(is);
            // End of stream before completion means 400. The one exception is a POST whose length
            // is already known: len -1 then skips the copy and the count, and the POST branch ends
            // reading.
            if (len == -1 && (!post || requiredLength == -1)) {
                // connection closed before the request headers ended
                status = 400;
                return;
            }
            // The request must fit in buffer. Anything larger gives 413, and the bytes currently
            // available are skipped.
            if (buffer.length < totalRead + len) {
                // request too large
                status = 413;
                this.input.skip(this.input.available());
                log.fatal("buffer.length < totalRead + readLength: " + buffer.length + " < " +
                        totalRead + "+" + len);
                return;
            } else if (len > 0) {
                try {
                    System.arraycopy(is, 0, buffer, totalRead, len);
                } catch (IndexOutOfBoundsException e) {
                    log.fatal("_readRequest: IndexOutOfBoundsException: is.length: " + is.length +
                            " buffer.length: " + buffer.length + " totalRead: " + totalRead + " readLength: "
                            + len + " read: " + new String(buffer, 0, buffer.length));
                    throw e;
                }
            } else {
                log.fatal("_readRequest: readLength<=0: is.length: " + is.length +
                        " buffer.length: " + buffer.length + " totalRead: " + totalRead + " readLength: "
                        + len + " read: " + new String(buffer, 0, buffer.length));
            }

            // Only the very first chunk is classified; an unsupported first byte gives 415 at
            // once.
            if (totalRead == 0) {
                post = isPostRequest(buffer);
                if (!post) {
                    // if GET request exists:
                    if (!isGetOrPostRequest(buffer)) {
                        // if not a get or post request, unsupported method
                        status = 415;
                        // flush rest
                        this.input.skip(this.input.available());
                        return;
                    }
                }
            }

            if (len > 0)
                totalRead += len;

            // Computed from tempIndex and requiredLength found in earlier rounds. In the round
            // where Content-Length is first parsed, the branch below is used instead.
            final int boundary = tempIndex + requiredLength;

            if (post && requiredLength == -1) {

                this.rawRequest = new String(buffer, 0, totalRead);
                // Finding "\r\n\r" and adding 4 points just past the blank line. For example, a
                // match at 80 means the body starts at 84.
                tempIndex = this.rawRequest.indexOf("\r\n\r");
                if (tempIndex != -1) {
                    tempIndex += 4;
                } else {
                    continue;
                }

                requiredLength = this.getContentLength();
                if (requiredLength == -1) {
                    // bad request
                    status = 400; // bad value
                    this.input.skip(this.input.available());
                    return;

                    // check for end of POST
                } else if (tempIndex + requiredLength + 2 == totalRead) {
                    end = true;

                } else if (tempIndex + requiredLength == totalRead) {
                    end = true;
                }
            } else if (post) {
                // check for end of POST
                if (boundary + 2 == totalRead) {
                    end = true;

                } else if (boundary == totalRead) {
                    end = true;
                } else if (len == -1) {
                    end = true;
                }
                if (!end) {
                    try {
                        // The short pause between POST reads gives the rest of the body time to
                        // arrive.
                        Thread.sleep(5);
                    } catch (Exception ne) {
                        if (log.debugOn) ne.printStackTrace();
                    }
                }

                // GET request
            } else if (totalRead > 3 && buffer[totalRead - 4] == 13 && buffer[totalRead - 3] == 10 &&
                    buffer[totalRead - 2] == 13 && buffer[totalRead - 1] == 10) {
                end = true;
                // flush rest
                this.input.skip(this.input.available());
                if (tempIndex == -1) {
                    tempIndex = totalRead - 4;
                }
            }
        }

        // Rebuilt from all bytes read, because the POST branch may have stored an earlier, shorter
        // copy.
        this.rawRequest = new String(buffer, 0, totalRead);
        int requestStart = this.parseRequestLine(tempIndex);
        if (requestStart != -1) {
            // get the requested resource name
            this.requestUri = this.rawRequest.substring(requestStart, this.rawRequest.indexOf(' ', requestStart));
            // fetch parameters parts
            this.parseQueryString();
            // add default page
            if (this.requestUri.endsWith("/")) {
                // Added before the leading slash is stripped, so "/" with a default page of
                // "index.html" ends up as "index.html".
                this.requestUri += this.config.getDefaultPage();
            }

            // truncate leading slash '/ ' if necessary
            if (this.requestUri.charAt(0) == '/') {
                this.requestUri = this.requestUri.substring(1);
            }
        }
    }

    public HttpMessage getHeader() {
        return this.header;
    }

    public InputStream getInput() {
        return this.input;
    }

    /**
     * Clears rawRequest and processes the request. Any Exception from processing goes to
     * ErrorReporter.handle instead of ending the thread.
     */
    @Override
    public void run() {
        if (log.debugOn) log.print("run called");
        this.rawRequest = null;

        try {
            processRequest();
        } catch (Exception e) {
            ErrorReporter.handle(e);
        }

        if (log.debugOn) log.debug("end of run");
    }
}
