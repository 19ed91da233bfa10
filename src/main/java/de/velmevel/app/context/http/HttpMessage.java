/*
 * Represents an HTTP request or response as a start line plus a table of headers. Parsing splits
 * the text at CRLF, keeps the first line as the start line and stores the token between its first
 * and last space under PATH. Each later "Name: value" line is stored with its name upper-cased.
 * Serializing writes the start line, one header line per table entry and a closing empty line, so
 * the start line must first be set by parsing or by setProtocolPath.
 */
package de.velmevel.app.context.http;

import de.velmevel.logging.Logger;
import de.velmevel.util.StringHelper;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class to generate and parse Requests and responses
 */
public class HttpMessage extends Hashtable {
    private static Logger logger = Logger.getLogger(HttpMessage.class);

	public static String HTTP_1_1 = "HTTP/1.1";
	public static String HTTP_1_0 = "HTTP/1.0";
	public static String CRLF = "\r\n";

	public static String OK_RESPONSE = HTTP_1_1 + " 200 OK" + CRLF;
	public static String NO_CONTENT_RESPONSE = HTTP_1_1
			+ " 204 No Content" + CRLF;
	public static String SWITCHING_PROTOCOLS_RESPONSE = HTTP_1_1
        + " 101 Switching Protocols" + CRLF;
	public static String SERVER_ERROR_RESPONSE = HTTP_1_1
			+ " 500 Internal Server Error" + CRLF;
	public static String UNAVAILABLE_RESPONSE = HTTP_1_1
			+ " 503 Service Unavailable" + CRLF;
	public static String NOT_FOUND_RESPONSE = HTTP_1_1
			+ " 404 Not Found" + CRLF;
	public static String BAD_REQUEST_RESPONSE = HTTP_1_1
        + " 400 Bad Request" + CRLF;
	public static String CONTENT_LENGTH = "CONTENT-LENGTH";
	
	
	public static String UPNP_SERVER = "MaAd42 UPnP/1.0 UPnP-Device-Host/1.0";
	
	public static String POST_METHOD = "POST";
	public static String GET_METHOD = "GET";
	public static String SUBSCRIBE_METHOD = "SUBSCRIBE";
	public static String UNSUBSCRIBE_METHOD = "UNSUBSCRIBE";
	public static String NOTIFY_METHOD = "NOTIFY";
	public static String PATH_KEY = "PATH";
	
	private String protocolPath = null;
	
	public HttpMessage() {
	}
	
	public HttpMessage(String requestStr) {
		parse(requestStr);
	}
	
	private void parse(String requestStr) {
		String[] headerlines = StringHelper.split(requestStr, CRLF);
		
		for (int i = 0; i < headerlines.length; i++) { 
            if (i == 0) {
                // The CRLF is kept so toString can write the start line unchanged ahead of the
                // headers.
                protocolPath = headerlines[0] + CRLF;
                int firstSpace = protocolPath.indexOf(' ');
                int middleSpace = headerlines[0].lastIndexOf(' ');
                try {
                    // For "GET /index.html HTTP/1.1" this stores "/index.html"; with fewer than
                    // two spaces the bounds are invalid and only a debug message is logged.
                    put(PATH_KEY, headerlines[i].substring(firstSpace+1, middleSpace));
                }
                catch(StringIndexOutOfBoundsException ex) {
                    
                    if (logger.debugOn)
                        logger.debug("init: error getting PATH from protocollPath: '" + protocolPath + "' content: \n" + requestStr);
                }

            }
            else {
	            int seppos = headerlines[i].indexOf(':');
			    if (seppos != -1) {
			    	try {
						String key = headerlines[i].substring(0, seppos).toUpperCase();
						// The value starts two characters after the colon, skipping one space, so
						// "Host: a" stores "a"; a line that ends at the colon throws and is
						// skipped.
						put(key, headerlines[i].substring(seppos+2, headerlines[i].length()));
			    	} catch (StringIndexOutOfBoundsException e) {
			    		//ignore exceptions in header line, just skip the current line
			    	}
			    }
            }
		}
	}
	
	/**
	 * Written verbatim ahead of the headers, so the string must end with CRLF, as the *_RESPONSE
	 * constants do.
	 */
	public HttpMessage setProtocolPath(String protocolPath) {
		this.protocolPath = protocolPath;
		return this;
	}
	
	public byte[] toBytes() {
		// Encodes with the platform default charset.
		return toString().getBytes();
	}
	
	public String toString() {
		if (protocolPath == null)
			throw new IllegalStateException("ProtocollPath must be set.");

		StringBuffer buf = new StringBuffer();
		buf.append(protocolPath);
		
		// Hashtable enumeration order is unspecified, and the PATH entry is written out like any
		// other header.
		Enumeration keys = keys();
		while (keys.hasMoreElements()) {
			Object element = keys.nextElement();
			buf.append(element + ": " + get(element) + CRLF);
		}
		
		return buf.append(CRLF).toString();
	}
}
