/*
 * Sends log lines as UDP datagrams to a resolved server through one lazily started
 * RemoteSendThread, prefixing each line with the app name and a device id. The singleton is built
 * during class initialization, before the static block creates the socket and resolves serverHost.
 * Constructing it redirects System.err, and System.out when debug is on, into a logger named after
 * System. Loggers in remote mode reach it through getInstance and send, and send splits each
 * message into lines.
 */
package de.velmevel.logging;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import de.velmevel.app.context.AppContextImpl;

import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * A remote console which sends logging information to a server address.
 *
 */
public class RemoteConsole {

    public static String multicastAddress = "239.255.255.250";

    protected RemoteSendThread sender;
    protected String appName = "";
    protected Logger logger = null;

    protected String cachedPrefix = null;

    private static RemoteConsole instance = new RemoteConsole();

    /**
     * Shared by all sends; stays null if the static block fails to open it.
     */
    private static DatagramSocket socket = null;

    private static InetAddress serverAddress;

    /**
     * Host the log lines are sent to
     */
    public static String serverHost = "logserver.example";

    static {
        try {
            socket = new DatagramSocket();
        }
        catch (SocketException e) {
            e.printStackTrace();
        }
        resolveServer(serverHost);

    }

    private RemoteConsole() {
        logger = Logger.getLogger(System.class);
        // Each line written to System.err becomes a fatal entry of this logger.
        System.setErr(new PrintStream(new LogOutputStream("System.err") {
            protected void logLine(String line) {
                RemoteConsole.this.logger.fatal(line);
            }
        }));

        // Checked only once here, so enabling debug later does not redirect System.out.
        if (logger.debugOn) {
            System.setOut(new PrintStream(new LogOutputStream("System.out") {
                protected void logLine(String line) {
                    RemoteConsole.this.logger.debug(line);
                }
            }));
        }
    }

    /**
     * @return The singleton of the RemoteConsole.
     */
    public static RemoteConsole getInstance() {
        return instance;
    }

    public static void resolveServer(String address) {
        try {
            serverAddress = InetAddress.getByName(address);
        }
        catch (UnknownHostException ex) {
            // The exception is attached only when debug is enabled; serverAddress keeps its
            // previous value, which is null at first.
            Log.e(RemoteConsole.class.getSimpleName(), "!setSocket", !Logger.isDebugEnabled() ? null : ex);
        }
    }

    private String cachedDeviceId = null;


    /**
     * Builds the console prefix:
     * [appName] [deviceId] message
     */
    private String buildPrefix() {
        String prefix;
        // The prefix is cached only after a device id is found, so a later setAppName no longer
        // changes it, while a missing id is looked up again on the next call. Example: appName
        // "demo" and id "x1" give "[demo] [x1] ".
        if (cachedPrefix != null) {
            prefix = cachedPrefix;
        }
        else {
            String devId = getDeviceId();
            if (devId == null) {
                prefix = "[" + appName + "] [" + "noDeviceIDFound" + "] ";
            }
            else {
                cachedPrefix = "[" + appName + "] [" + devId + "] ";
                prefix = cachedPrefix;
            }
        }
        return prefix;
    }

    private String getDeviceId() {
        if (cachedDeviceId != null)
            return cachedDeviceId;
        cachedDeviceId = null;
        // Falls back from the settings ANDROID_ID to Build.ID, then to Build.MODEL. An exception
        // leaves the id null, so the lookup is retried on the next call.
        try {
            cachedDeviceId = Settings.System.getString(AppContextImpl.getInstance().getContext().getContentResolver(), Settings.System.ANDROID_ID);
            if (cachedDeviceId == null) {
                cachedDeviceId = Build.ID;
            }
            if (cachedDeviceId == null) {
                cachedDeviceId = Build.MODEL;
            }
        }
        catch (Exception ex) {
        }
        return cachedDeviceId;
    }

    /**
     * Send a message the given server address
     *
     * @param msg
     */
    public void send(String msg) {
        if (msg == null)
            return;
        // These diagnostics apply only with debug on; otherwise the message is queued regardless.
        // They go to Log, not System.err, which the constructor sends back here.
        if (Logger.debugEnabled && socket == null) {
            Log.e(RemoteConsole.class.getSimpleName(), "socket = null: " + msg);
        }
        else if (Logger.debugEnabled && serverAddress == null) {
            Log.e(RemoteConsole.class.getSimpleName(), "url = null: " + msg);
        }
        else {
            synchronized (this) {
                if (sender == null) {
                    // The thread keeps the socket and address current at its creation; a later
                    // resolveServer does not reach it.
                    sender = new RemoteSendThread(serverAddress, socket);
                    sender.start();
                }
            }
            // Each line is enqueued, and so sent, separately, and each carries the full prefix.
            String[] lines = msg.split("\n");
            for (String line : lines) {
                sender.enqueue(buildPrefix() + line);
            }
        }
    }

    /**
     * Sets the application name used in the console prefix, ignoring null
     */
    public void setAppName(String string) {
        if (string != null) {
            appName = string;
        }
    }


}
