/*
 * Collects written bytes until a newline and passes each completed line, without the newline, to
 * logLine. By default logLine logs the line at verbose level under the tag, and subclasses
 * override it to send lines elsewhere.
 */
package de.velmevel.logging;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class LogOutputStream extends OutputStream {
    private String tag;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public LogOutputStream(String tag) {
        this.tag = tag;
    }

    protected void logLine(String line) {
        Log.v(tag, line);
    }

    public void write(int byteVal) {
        if (byteVal == '\n') {
            logLine(new String(buffer.toByteArray()));
            buffer = new ByteArrayOutputStream();
        }
        else {
            buffer.write(byteVal);
        }
    }
}
