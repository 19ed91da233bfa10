/*
 * Runs a blocking HTTP listener. listen binds a ServerSocket, and each acceptConnection call waits
 * for one client and starts a thread that runs the RequestHandler from createWorker on that
 * client's streams. The server passes itself as the handlers' HttpServerConfig. Started threads
 * are kept in a list, and the oldest are interrupted and dropped once it grows past 300. stop
 * closes the last accepted client socket and the server socket.
 */
package de.velmevel.app.context.http;

import de.velmevel.base.collection.SafeList;
import de.velmevel.base.exception.ResourceException;
import de.velmevel.base.net.SocketUtils;
import de.velmevel.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Class to handle incoming client connections.
 */
public class HttpServer extends HttpServerConfig {
    private static Logger logger = Logger.getLogger(HttpServer.class);
    protected ServerSocket serverSocket;
    protected Socket clientSocket;
    private SafeList workerThreads = new SafeList();

    public HttpServer() {
        this(false);
    }

    public HttpServer(boolean debug) {
        // The logger is static, so this switch affects every HttpServer instance; debug mode also
        // turns info output on.
        logger.debugOn = debug;

        if (debug)
            logger.infoOn = true;
    }

    /**
     * Handles exactly one connection per call and always returns 0. listen must run first, or
     * serverSocket is null. Accept failures, including the one raised when stop closes the server
     * socket, are only logged, and only in debug mode.
     */
    public int acceptConnection(Object context) {
        try {
            clientSocket = serverSocket.accept();

            if (logger.debugOn)
                logger.debug("getRemoteSocketAddress: " + SocketUtils.getRemoteAddress(clientSocket));

            // The name index is the list size before adding, so names repeat after pruning. The
            // client's host address and port are what fill the localAddress and port parameters.
            Thread workerThread = new Thread(createWorker(clientSocket.getInputStream(), clientSocket.getOutputStream(), this, context, clientSocket.getInetAddress().getHostAddress(), clientSocket.getPort()),
                "hTTPWorkerThread_" + workerThreads.size());
            workerThread.start();
            workerThreads.add(workerThread);
            // Above 300 entries, threads are interrupted and removed from the front until the newest
            // ten remain. The loop ends early if the list runs out first.
            if (workerThreads.size() > 300) {
                // For example, 301 entries give startNum 291, which leaves ten threads.
                int startNum = workerThreads.size() - 10;

                for (int i = 0; i < startNum; i++) {
                    try {
                        Thread thread = (Thread) workerThreads.get(0);

                        thread.interrupt();
                        logger.info("interrupted thread_" + i);
                        workerThreads.remove(thread);
                    } catch (IndexOutOfBoundsException e) {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            if (logger.debugOn)
                logger.debug("ServerSocket accept failure" + e.getMessage());
        }

        return 0;
    }

    /**
     * Hook for subclasses to supply a different RequestHandler for each connection.
     */
    protected RequestHandler createWorker(InputStream inputStream, OutputStream outputStream, HttpServerConfig httpServerConfig, Object context, String localAddress, int port) {
        return new RequestHandler(inputStream, outputStream, httpServerConfig, context, localAddress, port);
    }

    public void listen(int port) throws ResourceException {
        // The port is stored even when binding below fails; any earlier server socket is closed
        // before the new bind.
        this.port = port;

        try {
            if (serverSocket != null)
                serverSocket.close();

            this.serverSocket = new ServerSocket(port);
        } catch (BindException e) {
            throw new ResourceException(e.getMessage());
        } catch (IOException e) {
            throw new HttpServerException("Failed to create a ServerSocket -> " + e.getMessage(), e);
        }
    }

    /**
     * Returns the first address, in interface enumeration order, that is not loopback and whose
     * text has no ':' (which skips IPv6). If none qualifies, it falls back to the address of the
     * local host name.
     */
    public String getLocalAddress() throws SocketException, UnknownHostException {
        String localAddress = null;

        if (logger.debugOn) {
            Enumeration<NetworkInterface> efaces = NetworkInterface.getNetworkInterfaces();

            while (efaces.hasMoreElements()) {
                NetworkInterface networkInterface = efaces.nextElement();

                logger.debug("get infos for NetworkInterface: " + networkInterface);
            }
        }

        Enumeration<NetworkInterface> faces = NetworkInterface.getNetworkInterfaces();
        while (faces.hasMoreElements()) {
            NetworkInterface networkInterface = faces.nextElement();

            Enumeration<InetAddress> inetAddrs = networkInterface.getInetAddresses();
            while (inetAddrs.hasMoreElements()) {
                InetAddress addr = inetAddrs.nextElement();

                localAddress = addr.getHostAddress();
                if (!(!addr.isLoopbackAddress() && localAddress != null && !localAddress.equals("127.0.0.1") && !localAddress.contains(":")))
                    continue;

                return localAddress;
            }
        }
        localAddress = InetAddress.getLocalHost().getHostAddress();

        return localAddress;
    }

    /**
     * Only the most recently accepted client socket is closed; worker threads keep running.
     * Closing the server socket makes a blocked accept fail.
     */
    public void stop() {
        if (clientSocket != null)
            try {
                clientSocket.close();
            } catch (IOException e) {
                logger.fatalWithCause("error closing httpServerImpl", e);
            }

        if (serverSocket != null)
            try {
                serverSocket.close();
            } catch (IOException e) {
                logger.fatalWithCause("error closing httpServerImpl", e);
            }
    }
}
