/*
 * Background sender that drains a FIFO of strings and sends each one as UDP datagrams to a single
 * address on port 1901. enqueue appends under the queue lock and interrupts the thread, which
 * otherwise sleeps for up to an hour whenever the queue is empty. An interrupt that arrives
 * mid-send leaves the flag set, so the next sleep returns at once and no message is left waiting.
 * Send failures are swallowed and the item is dropped.
 */
package de.velmevel.logging;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class RemoteSendThread extends Thread {

    /** Socket to send over */
    private DatagramSocket socket;

    private InetAddress address;

    private List<String> queue = new ArrayList<String>();

    /**
     * Is this thread sending?
     */
    private boolean sending;

    /** Signal that this thread is running */
    private boolean running;

    /**
     * Static switch for tracing the loop on System.out and System.err.
     */
    private static boolean verbose = false;

    public RemoteSendThread(InetAddress address, DatagramSocket socket) {
        super("RemoteConsoleSendThread");
        this.socket = socket;
        this.address = address;
    }


    public void enqueue(String message) {
        synchronized (queue) {
            queue.add(message);
        }
        interrupt();
    }

    public void run() {
        super.run();
        running = true;

        //!reuse in this loop!
        DatagramPacket pt = null;

        while (running) {
            int size;

            synchronized (queue) {
                size = queue.size();
            }

            if (verbose)
                System.out.println("RemoteConsoleSendThread$run: just got new size: " + size);

            if (size == 0) {
                sending = false;

                if (verbose)
                    System.out.println("RemoteConsoleSendThread$run: just before sleeping");

                // woken up early by enqueue()
                try {
                    Thread.sleep(3600 * 1000);
                }
                catch (InterruptedException e) {
                }

                if (verbose)
                    System.out.println("RemoteConsoleSendThread$run: right after sleeping");

                continue;
            }

            String item = null;
            try {
                sending = true;
                synchronized (queue) {
                    item = queue.remove(0);
                }
                if (item != null) {
                    // getBytes uses the platform default charset.
                    byte[] content = item.getBytes();

                    // Items are cut into chunks of at most 1500 bytes: a 3200-byte item goes out
                    // as 1500, 1500 and 200 bytes. An empty item goes out as one zero-length
                    // packet, since the loop body runs before the test.
                    int packetSendLength = content.length;
                    int offset = 0;

                    do {

                        if (packetSendLength > 1500) {
                            packetSendLength = 1500;

                        }

                        // One packet object is created once and reused; setData points it at each
                        // new chunk.
                        if (pt == null) {
                            pt = new DatagramPacket(content, packetSendLength, address, 1901);

                        }

                        pt.setData(content, offset, packetSendLength);
                        pt.setLength(packetSendLength);

                        socket.send(pt);

                        offset += packetSendLength;
                        packetSendLength = content.length - offset;

                    } while (packetSendLength != 0);

                }
                else if (verbose)
                    System.out.println("RemoteConsoleSendThread$run: size != 0 -> but item is null");

            }
            catch (Exception ex) {

                // An exception mid-item loses the item's remaining chunks, since the item has
                // already been removed from the queue.
                if (verbose) {
                    System.err.println("RemoteConsoleSendThread$run: could not send log: " + item + " -> " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
    }
}
