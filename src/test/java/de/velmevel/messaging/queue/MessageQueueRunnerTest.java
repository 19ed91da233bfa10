/*
 * Tests MessageQueueRunner through a Collector subclass that records each message together with
 * the name of the thread that processed it, and throws IOException for "bad". Messages are added
 * to the runner's queue under its lock, and the runner's thread is then interrupted so that it
 * wakes. The BaseProperty "stopped" is the stop signal: the test sets it by hand, or, with
 * stopOnError, the runner sets it itself after a failing message.
 */
package de.velmevel.messaging.queue;

import de.velmevel.app.BaseApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.velmevel.property.BaseProperty;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A queue runner hands each message to process() on its own thread until stopped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MessageQueueRunnerTest {
    static class Collector extends MessageQueueRunner<String> {
        /**
         * A Vector, because the runner's thread adds to it while the test thread polls its size
         * and reads it.
         */
        final List<String> processed = new Vector<String>();

        Collector(boolean stopOnError, BaseProperty<Boolean> stopped) {
            // The runner gets an unstarted thread named "queue"; the "@queue" suffix in the
            // results proves process() ran on it.
            super(new Thread("queue"), stopOnError, stopped);
        }

        @Override
        protected void process(String message) throws IOException {
            if (message.equals("bad")) throw new IOException("unreadable message");
            processed.add(message + "@" + Thread.currentThread().getName());
        }

        void offer(String... messages) {
            synchronized (lock) {
                queue.addAll(Arrays.asList(messages));
            }
            // The interrupt comes after the lock is released, so a sleeping or waiting runner
            // wakes to find the messages already queued.
            thread.interrupt();
        }

        void awaitEnd() throws InterruptedException {
            // The interrupt lets the runner see "stopped" without a new message; the 5 s cap on
            // join keeps a stuck runner from hanging the test.
            thread.interrupt();
            thread.join(5000);
        }
    }

    private static void waitFor(List<String> list, int size) throws InterruptedException {
        // Polls for at most 500 × 10 ms = 5 s and returns silently on timeout; the later
        // assertions report what is missing.
        for (int i = 0; i < 500 && list.size() < size; i++) Thread.sleep(10);
    }

    @Test
    public void processesEachMessageOnItsOwnThreadUntilStopped() throws Exception {
        BaseProperty<Boolean> stopped = new BaseProperty<Boolean>("stopped", false, null);
        Collector runner = new Collector(false, stopped);
        runner.offer("a", "bad", "b");
        waitFor(runner.processed, 2);
        stopped.setValue(true);
        runner.awaitEnd();
        assertFalse(runner.thread.isAlive());
        // Without stopOnError the failing "bad" is dropped and "b" after it is still processed.
        assertEquals(Arrays.asList("a@queue", "b@queue"), runner.processed);
    }

    @Test
    public void failureStopsRunnerWhenStopOnErrorIsSet() throws Exception {
        BaseProperty<Boolean> stopped = new BaseProperty<Boolean>("stopped", false, null);
        Collector runner = new Collector(true, stopped);
        runner.offer("a", "bad", "b");
        // No interrupt and no stop here: the runner must end by itself after "bad", so "b" is
        // never processed.
        runner.thread.join(5000);
        assertTrue(stopped.getValue());
        assertEquals(Arrays.asList("a@queue"), runner.processed);
    }
}
