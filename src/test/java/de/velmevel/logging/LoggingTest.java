/*
 * Checks the app's Logger under Robolectric: debug lines reach logcat, where ShadowLog captures
 * them under the logging class's simple name, and each line ends with the milliseconds since the
 * previous line. With the static Logger.remote flag set, a line goes instead as a UDP datagram to
 * the host that RemoteConsole resolved. Logger.remote and RemoteConsole's address are static state
 * shared by every test, so each test that changes them puts them back in a finally block.
 */
package de.velmevel.logging;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import de.velmevel.app.BaseApplication;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The app's loggers write to logcat, or over UDP while the remote console is on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LoggingTest {
    private final Logger log = Logger.getLogger(LoggingTest.class);

    /**
     * Looks only at items captured under this tag, and matches by containment, so the time suffix
     * or any prefix on the message does not stop a match.
     */
    private static boolean logged(String tag, int priority, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.type == priority && item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void debugLineReachesLogcat() {
        log.debug("poster scanned");
        assertTrue(logged("LoggingTest", Log.DEBUG, "poster scanned"));
    }

    @Test
    public void debugLineShowsTheTimeSinceThePreviousLine() throws Exception {
        log.debug("poster taken");
        Thread.sleep(50);
        log.debug("poster uploaded");
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("LoggingTest");
        String line = items.get(items.size() - 1).msg;
        // The regex keeps only the digits between " - " and a final "ms", so "poster uploaded -
        // 52ms" gives 52; a line without that suffix stays whole and parseLong throws, failing the
        // test.
        long ms = Long.parseLong(line.replaceAll(".* - (\\d+)ms$", "$1"));
        // 40 rather than 50 leaves room for the coarse timer under the 50 ms sleep.
        assertTrue(line, line.contains("poster uploaded") && ms >= 40);
    }

    @Test
    public void remoteConsoleSendsLineToUdpSocketOfResolvedHost() throws Exception {
        // The receiver is bound to 1901 on loopback before anything is logged, so the datagram has
        // somewhere to land; the 5 s timeout makes receive throw instead of hanging the test.
        try (DatagramSocket receiver = new DatagramSocket(1901, InetAddress.getByName("127.0.0.1"))) {
            receiver.setSoTimeout(5000);
            RemoteConsole.resolveServer("127.0.0.1");
            Logger.remote = true;
            try {
                log.debug("poster sent");
            } finally {
                Logger.remote = false;
            }
            String line;
            // Other lines logged meanwhile may arrive first, so datagrams are skipped until one
            // carries this test's text.
            do {
                DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
                receiver.receive(packet);
                line = new String(packet.getData(), 0, packet.getLength());
            } while (!line.contains("poster sent"));
            assertTrue(line, line.contains("] DEBUG [LoggingTest]: poster sent"));
        }
    }

    /** System.err leads back into the console, so an unresolved host must not be reported there. */
    @Test
    public void unresolvedHostIsReportedToLogcatWithoutRecursion() throws Exception {
        // The console is created before serverAddress is read, so the value saved here and
        // restored in the finally block is the one the console holds.
        RemoteConsole.getInstance();
        Field address = RemoteConsole.class.getDeclaredField("serverAddress");
        address.setAccessible(true);
        Object resolved = address.get(null);
        // With a null address the send finds no host; the error must then go to logcat under the
        // RemoteConsole tag at ERROR level.
        address.set(null, null);
        Logger.remote = true;
        try {
            log.debug("no host");
        } finally {
            Logger.remote = false;
            address.set(null, resolved);
        }
        assertTrue(logged("RemoteConsole", Log.ERROR, "no host"));
    }
}
