/*
 * Routes the Logger API to android.util.Log, or to RemoteConsole when the shared remote flag is
 * set. Each debug, info or fatal call first records the line in the inherited HTML buffer, then
 * formats it again for the chosen sink. appendHtml and formatMessage split the level-and-name
 * prefix between them so the HTML buffer and the remote console each get it exactly once, while
 * Log output relies on the tag and priority instead. Fatal lines ignore the per-logger switches.
 */
package de.velmevel.logging;

import android.util.Log;

import de.velmevel.property.BaseProperty;
import de.velmevel.util.ThrowableUtils;

public class AndroidLogger extends Logger {
    static {
        debugClassNames.add(BaseProperty.class.getSimpleName());
        infoClassNames.add(BaseProperty.class.getSimpleName());
        refreshLoggers();
    }

    protected AndroidLogger() {
    }

    protected void appendHtml(LogLevel type, String msg) {
        if (remote == false) {
            msg = type + " [" + loggerName + "]: " + msg;
        }
        super.appendHtml(type, msg);
    }

    public void debug(String message) {

        if (this.debugOn) {
            appendHtml(LogLevel.DEBUG, message);
            if (remote) {
                RemoteConsole.getInstance().send(formatMessage(LogLevel.DEBUG, message));
            }
            else {
                output(LogLevel.DEBUG, formatMessage(LogLevel.DEBUG, message));
            }
        }
    }


    public void debugWithCause(String message, Throwable throwable) {
        if (this.debugOn) {
        	debug(throwable == null ? message : message + "->" + ThrowableUtils.describe(throwable));
            // The raw stack trace is printed only in local mode; remote lines carry just the
            // described cause.
            if (remote == false && throwable != null) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Unlike the base version, the thread name is always appended. DEBUG and INFO lines also get
     * the time since the previous line of that level: a last debug at 1000 ms and now 1250 ms
     * gives " - 250ms", and the shared timestamp then moves to 1250.
     */
    protected String formatMessage(LogLevel type, String message) {

        if (remote) {
            message = type + " [" + loggerName + "]: " + message;
        }

        message += " " + Thread.currentThread().getName();

        long now = System.currentTimeMillis();
        if (type == LogLevel.DEBUG) {
            message += " - " + (now - lastDebugTime) + "ms";
            lastDebugTime = now;
        }
        else if (type == LogLevel.INFO) {
            message += " - " + (now - lastInfoTime) + "ms";
            lastInfoTime = now;
        }

        return message;
    }

    public void fatalWithCause(String message, Throwable throwable) {
        if (throwable == null) {
            fatal(message);
        }
        else {
            fatal(message + "->" + ThrowableUtils.describe(throwable));
            // Unlike debugWithCause, the local stack trace here also needs this logger's debug
            // switch.
            if (!remote && debugOn) {
                throwable.printStackTrace();
            }
        }
    }

    public void output(LogLevel level, String msg) {
    	switch(level) {
    	case DEBUG: Log.d(loggerName, msg); break;
    	case INFO: Log.i(loggerName, msg); break;
    	case FATAL: Log.e(loggerName, msg); break;
    	}
    }

    public void info(String message) {
        if (this.infoOn) {
            appendHtml(LogLevel.INFO, message);
            if (remote) {
                RemoteConsole.getInstance().send(formatMessage(LogLevel.INFO, message));
            }
            else {
                output(LogLevel.INFO, formatMessage(LogLevel.INFO, message));
            }
        }
    }

    public void fatal(String message) {

        appendHtml(LogLevel.FATAL, message);

        // Unlike the base Logger, which outputs fatal lines even when remote, this sends to
        // exactly one sink.
        if (remote) {
            RemoteConsole.getInstance().send(formatMessage(LogLevel.FATAL, message));
        }
        else {
            output(LogLevel.FATAL, formatMessage(LogLevel.FATAL, message));
        }
    }
}
