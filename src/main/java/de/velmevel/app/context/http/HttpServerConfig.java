/*
 * Holds shared settings for the HTTP server and its handlers: port, socket timeout, keep-alive,
 * web root, default page and a secure flag. It also holds prebuilt byte fragments of response
 * headers and HTML, encoded with the platform default charset.
 */
package de.velmevel.app.context.http;

/**
 * Holds config information for our server
 */
public abstract class HttpServerConfig {
	/* COMMONLY USED MIME TYPES */
	public static String MIME_BMP = "image/bmp";

	/* HTML FRAGMENTS */
	static final byte[] H1_END = "</h1>\r\n".getBytes();
	static final byte[] BODY_END = "</body>\r\n".getBytes();
	static final byte[] FILE_NOT_FOUND_MESSAGE = "Error, file not found:".getBytes();
	/* HTTPD PROTOCOL HEADER */
	static final byte[] HTTP_10_PREFIX = "HTTP/1.0 ".getBytes();
	static final byte[] CONTENT_TYPE_HEADER = "Content-Type: ".getBytes();
	static final byte[] RESPONSE_HEADER_PREFIX = "Date: 00000000\r\nServer: Java/0.0\r\nContent-type: ".getBytes();
	static final byte[] CONTENT_LENGTH_PREFIX = "Content-length: ".getBytes();
	static final byte[] BODY_START = "<body>\r\n<h1>".getBytes();
	protected int port;
    public int socketTimeout = 10000;
    private String webRoot = "/webroot/";
    protected boolean keepAlive = true;
    private boolean secure = false;
    private String defaultPage = "index.html";
	public String getWebRoot() {
		return webRoot;
	}
	public void setWebRoot(String webRoot) {
		// Ensures a trailing slash, so "/www" becomes "/www/"; an empty string throws at
		// charAt(-1) and null throws NullPointerException.
		if (webRoot.charAt(webRoot.length()-1) != '/') {
			webRoot+="/";
		}
		this.webRoot = webRoot;
	}
	public String getDefaultPage() {
		return defaultPage;
	}
	public void setDefaultPage(String defaultPage) {
		this.defaultPage = defaultPage;
	}
	public boolean isSecure() {
		return secure;
	}
    
}
