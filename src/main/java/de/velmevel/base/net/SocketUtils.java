/*
 * Returns a socket's remote endpoint as text via SocketAddress.toString.
 */
package de.velmevel.base.net;

import java.net.Socket;

public class SocketUtils {
	
	public static String getRemoteAddress(Socket socket){
		return socket.getRemoteSocketAddress().toString();
	}
	
}
