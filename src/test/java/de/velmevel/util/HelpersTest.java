/*
 * Checks three helpers under Robolectric: error reporting through the default handler's log,
 * resource lookup on the classpath, and salted SHA-1 hashing.
 */
package de.velmevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import de.velmevel.app.BaseApplication;
import de.velmevel.app.DefaultErrorHandler;
import de.velmevel.app.ErrorReporter;
import de.velmevel.base.resource.ResourceLoader;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The small helpers do what their callers expect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HelpersTest {
    @Test
    public void errorReporterHandsThrowableToItsHandler() {
        // handle returns the handler it used; the default one logs at ERROR under its class name,
        // including the exception message.
        assertTrue(ErrorReporter.handle(new IllegalStateException("scan failed")) instanceof DefaultErrorHandler);
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("DefaultErrorHandler").get(0);
        assertEquals(Log.ERROR, item.type);
        assertTrue(item.msg, item.msg.contains("exception: scan failed"));
    }

    @Test
    public void resourceLoaderFallsBackFromPackagePrefixToRoot() {
        ResourceLoader loader = ResourceLoader.getInstance();
        // The \A delimiter makes next() return the whole stream as one token; a missing resource
        // gives null.
        String page = new Scanner(loader.getResourceStream("webroot/index.html")).useDelimiter("\\A").next();
        assertTrue(page, page.contains("<h1>Posters</h1>"));
        assertNull(loader.getResourceStream("webroot/missing.html"));
    }

    @Test
    public void sha1HashHashesSaltedText() {
        // The expected value is the SHA-1 of "abc", so text and salt are joined in that order
        // before hashing, as 40 lowercase hex digits.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", StringHelper.sha1Hash("ab", "c"));
    }
}
