package de.velmevel.logging;

import de.velmevel.base.collection.SafeList;
import de.velmevel.util.ThrowableUtils;

import java.lang.ref.WeakReference;

/**
 * Loggers are tracked through weak references so they can still be collected. The static flags are
 * only the defaults that each instance copies.
 */
public class Logger {

    /**
     * The log levels.
     *
     * @see #output(LogLevel, String)
     */
    public enum LogLevel {DEBUG, INFO, FATAL};

    public static int maxBufferLength = 3000;

    private static SafeList<WeakReference<? extends Logger>> instances = new SafeList<WeakReference<? extends Logger>>();

    protected static boolean debugEnabled = false;

    /**
     * Takes debugEnabled's value at class initialisation, which is false; setDebugEnabled never
     * changes it later.
     */
    protected static boolean infoEnabled = debugEnabled;
    /**
     * default logger to be created - can be changed as needed
     */
    public static Class<?> defaultLoggerClass = Logger.class;

    public static boolean remote = false;

    /**
     * Shared by all loggers, so the "ms" figure is the time since the last debug or info line from
     * any logger.
     */
    public static long lastDebugTime = System.currentTimeMillis();
    public static long lastInfoTime = lastDebugTime;

    /**
     * Shared buffer; it is discarded whole once it passes maxBufferLength, not trimmed.
     */
    static StringBuffer htmlLog = new StringBuffer();

	/**List of all classnames which have debug turned off*/
	final static SafeList<String> debugClassNames = new SafeList<String>();
	/**List of all classnames which have info turned off*/
	final static SafeList<String> infoClassNames = new SafeList<String>();

    protected String loggerName = "";
    /*reassign in initLoggerName(Class)*/
    public boolean debugOn = debugEnabled;
    public boolean infoOn = infoEnabled;
    protected boolean includeThreadName = false;

    /**
     * Creates a logger and registers it with all instances
     */
    protected Logger() {
        this.debugOn = debugEnabled;
        this.infoOn = infoEnabled;
        // Every access to instances that adds an entry or takes a snapshot locks on the list
        // itself.
        synchronized (instances) {
            instances.add(new WeakReference<Logger>(this));
        }
    }

    /**
     * Logger named after the given class
     */
    protected Logger(Class cls) {
        this();
        initLoggerName(cls);
    }

    /**
     * Any failure, such as an unreachable no-argument constructor or a class that is not a Logger,
     * falls back to a plain Logger for cls.
     */
    public static Logger createLogger(Class cls, Class<?> loggerCls) {
        //! real logger creation using new logger is done here!
        Logger log = null;
        try {
            log = (Logger) loggerCls.newInstance();
            log.initLoggerName(cls);
        }
        catch (Exception e) {
            e.printStackTrace();
            log = new Logger(cls);
        }
        return log;
    }

    /**
     * Reapplies the lists of class names with debug or info turned off
     * to all instances, so that modifications can be made at runtime.
     * Released instances are removed.
     */
    public static void refreshLoggers() {
        synchronized (instances) {
        	// Iterating a copy lets released references be removed from the live list without
        	// breaking the loop.
        	SafeList<WeakReference<? extends Logger>> copy = new SafeList<WeakReference<? extends Logger>>(instances);
            for (WeakReference<? extends Logger> instance : copy) {
            	try {
            		Logger logger = instance.get();
				if (logger == null) {
					instances.remove(instance);
					continue;
				}

				// Strips the enclosing brackets when a name starts with '['. An empty name throws
				// here and is skipped by the catch below.
				logger.loggerName = logger.loggerName.charAt(0) == '[' ? logger.loggerName.substring(1, logger.loggerName.length() - 1) : logger.loggerName;

				// This only switches flags off; removing a name from the lists does not turn a
				// logger back on.
				if (logger.debugOn && Logger.debugClassNames.contains(logger.loggerName))
					logger.debugOn = false;

				if (logger.infoOn && Logger.infoClassNames.contains(logger.loggerName))
					logger.infoOn = false;

            	}
            	catch (Exception e) {
            		//e.g. empty logger name
            	}
            }

        }
    }


    /**
     * Modify the debug enablement for all  instances
     */
    public static void setDebugEnabled(boolean b) {
        //this condition is checked by any loggers
        debugEnabled = b;

        SafeList<WeakReference<? extends Logger>> instances2;
        synchronized (instances) {
            instances2 = new SafeList<WeakReference<? extends Logger>>(instances);
        }


        // This overwrites every logger's flag, so loggers in debugClassNames are switched on again
        // until refreshLoggers runs.
        for (WeakReference<? extends Logger> instance : instances2) {
        	Logger logger = instance.get();
			if (null == logger) {
				instances.remove(instance);
				continue;
  			}
        	
            logger.debugOn = debugEnabled;
        }
    }

    /** Short name of the class; for names containing $ the name of the superclass is used */
    protected static String getLoggerName(Class cls){
    	String name=cls.getSimpleName();
    	if(name==null){
    		name=cls.getName();
    	}
    	if("".equals(name)){
    		name=cls.getName();
    	}
    	if("".equals(name)){
    		name=cls+"";
    	}
    	if(name==null){
    		throw new IllegalArgumentException("class.getName must return a name. But returned null. clazz: "+cls);
    	}
    	// Only the getName fallback can contain dots; "com.x.Foo$1" becomes "Foo$1".
    	if(name.lastIndexOf('.')!=-1)
    	name = name.substring(name.lastIndexOf('.') + 1, name.length());

    	if(name.contains("$")){
    		return getLoggerName(cls.getSuperclass());
    	}
    	else return name;
    }
    
    /**
     * Modify the info enablement for all  instances
     */
    public static void setInfoEnabled(boolean b) {
        //this condition is checked by any loggers
    	infoEnabled = b;

        SafeList<WeakReference<? extends Logger>> instances2;
        synchronized (instances) {
            instances2 = new SafeList<WeakReference<? extends Logger>>(instances);
        }


        for (WeakReference<? extends Logger> instance : instances2) {
        	Logger logger = instance.get();
        	
			if (null == logger) {
				instances.remove(instance);
				continue;
			}

		logger.infoOn = infoEnabled;
        }
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Gets a logger for the given class... The name is the shortname of the class.
     * First the search is tried using the short name and if nothing is
     * found creates the logger instance of the default logger class.
     */
    public static Logger getLogger(Class<?> cls) {

    	// The match is by short name only, so same-named classes in different packages share the
    	// first logger created.
    	Logger logger = findLogger(getLoggerName(cls));
        if (logger == null)
            logger = Logger.createLogger(cls, defaultLoggerClass);


        return logger;
    }

    public static boolean isInfoEnabled() {
        return infoEnabled;
    }

    /**
     * Find a registered Logger using the short name as criterium
     */
    public static Logger findLogger(String name) {
        SafeList<WeakReference<? extends Logger>> list;
        synchronized (instances) {
            list = new SafeList<WeakReference<? extends Logger>>(instances);
        }

        for (WeakReference<? extends Logger> l : list) {
        	// A snapshot may hold null entries; remove(null) drops one of them from the live list.
        	if(l==null){
        		try { instances.remove(null); } catch (Exception e2) {
    			}
        		continue;
        	}
            Logger logger = l.get();
			if (null == logger) {
				instances.remove(l);
				continue;
			}

			if (logger.getName2().equals(name)) {
				return logger;
			}
        }
        return null;
    }

    /**
     * Append to the globally accessible log buffer
     */
    protected void appendHtml(LogLevel type, String msg) {
    	// The check runs before appending, so the buffer can pass the limit by one entry. With
    	// 3000, a buffer of 3001 characters is cleared first.
    	if (htmlLog.length() > maxBufferLength) {
    		// reset the buffer once it exceeds the maximum length
    		htmlLog = new StringBuffer();
    	}
    	// The html copy leaves the elapsed-time marks as they were, so the printed line measures from
    	// the previous line too.
    	long debugTime = lastDebugTime, infoTime = lastInfoTime;
    	htmlLog.append(formatMessage(type, msg));
    	lastDebugTime = debugTime;
    	lastInfoTime = infoTime;
    	htmlLog.append("<br>");
    }

    protected void initLoggerName(Class cls) {
        // Fails early, because getLoggerName would dereference cls anyway.
        if (cls == null) throw new NullPointerException("class must not null");
        loggerName = getLoggerName(cls);
		if (debugOn && Logger.debugClassNames.contains(loggerName))
            debugOn = false;

		if (infoOn && Logger.infoClassNames.contains(loggerName))
            infoOn = false;
    }

    public void debug(String message) {

        if (this.debugOn) {
            appendHtml(LogLevel.DEBUG, message);
            String msg = formatMessage(LogLevel.DEBUG, message);
            if (remote) {
                RemoteConsole.getInstance().send(msg);
            }
            else {
                output(LogLevel.DEBUG, msg);
            }
        }
    }


    /**
     * Additional signature to deliver Throwable which is printed as part of debug
     * message.
     */
    public void debugWithCause(String message, Throwable throwable) {
        if (debugOn) {
            if (throwable == null) {
                debug(message);
            }
            else {
                debug(message + " -> Exception: " + throwable.getMessage() + "\n" + ThrowableUtils.stackTraceToString(throwable));
            }
        }
    }

    /** Allows Format similar to System.out.printf (...)
     * and passes the Throwable on to be printed with the message
     */
    public void debugFormatWithCause(String format, Throwable throwable, Object... args) {
        if (debugOn) {
            // With debug on, this goes through fatalWithCause, so the fatal path and its flags
            // apply.
            fatalWithCause(String.format(format, args), throwable);
        }
    }

    public void debugFormat(String message, Object... args) {
        if (debugOn) {
            // The string is formatted only when debug is on.
            debug(String.format(message, args));
        }
    }

    protected String formatMessage(LogLevel type, String message) {

        long now = System.currentTimeMillis();
        // "INFO" gets two spaces so lines line up with five-letter levels, e.g. "INFO  [Foo]
        // started - 12ms".
        message = (type) + ((type == LogLevel.INFO) ? "  " : " ") + "[" + loggerName + "] " + message;
        if (this.includeThreadName) {
            message += " - " + Thread.currentThread().getName();
        }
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

    public void print(String message) {

        // println adds another line end, so a blank line follows in local output.
        debug(message + "\n");

    }


    public void debugValues(String message, Object... args) {
        if (debugOn) {
            message = buildMessage(message, args);
            if (message != null) debug(message);
        }
    }

    /**
     * Additional signature to deliver Throwable which is printed as part of fatal
     * message.
     */
    public void fatalWithCause(String message, Throwable throwable) {
        if (throwable == null) {
            fatal(message);
        }
        else {
            fatal(message + " -> Exception: " + throwable.getMessage() + "\n" + ThrowableUtils.stackTraceToString(throwable));
            throwable.printStackTrace();
        }
    }

    /**
     * Builds the output message for fatal and debug.
     * Prints parameters of any kind in the format of key: value key: value and so on
     * where values are converted using toString and Throwable is converted
     * into -> Exception: description
     */
    protected String buildMessage(String formatString, Object[] args) {

        // Examples: ("x", [5]) gives "x: 5", and ("x", ["a",1,"b",2]) gives "x: a: 1 b: 2 ". A
        // null format returns null, and callers then log nothing.
        String result = formatString;
        if (formatString == null) {
            result = null;
        }
        else if (args == null || args.length == 0) {
            result = formatString;
        }
        else if (args.length == 1) {
            String tail = "";
            if (args[0] instanceof Throwable) {
                Throwable t = (Throwable) args[0];
                tail = " -> Exception: " + t.getMessage() + "\n" + ThrowableUtils.stackTraceToString(t);
            }
            else {
                tail = ": " + args[0];
            }
            result = formatString + tail;
        }
        else {
            StringBuffer sb = new StringBuffer();
            sb.append(formatString);
            sb.append(": ");
            for (int i = 0; i < args.length; i++) {
                Object o = args[i];
                if (o == null) {
                    sb.append(o);
                }
                else if (o instanceof Throwable) {
                    Throwable t = (Throwable) o;
                    sb.append(" -> Exception: ");
                    sb.append(t.getMessage());
                    sb.append("\n");
                    sb.append(ThrowableUtils.stackTraceToString(t));
                }
                else {
                    sb.append(o.toString());
                }
                // Even positions are keys followed by ": ", and odd positions are values followed
                // by a space.
                if (i % 2 == 0)
                    sb.append(": ");
                else
                    sb.append(" ");
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Write out information about a logging event.
     *
     * @param  level One of the defined level constants
     * @param  msg Message to be output
     */
    public void output(LogLevel level, String msg) {

    		// FATAL goes to stderr and everything else to stdout.
    		if (level == LogLevel.FATAL)
    			System.err.println(msg);
    		else
    			System.out.println(msg);

    }

    public void info(String message) {
        if (this.infoOn) {
            appendHtml(LogLevel.INFO, message);
            String msg = formatMessage(LogLevel.INFO, message);
            if (remote) {
                RemoteConsole.getInstance().send(msg);
            }
            else {
                output(LogLevel.INFO, msg);
            }
        }
    }

    /**
     * Returns the short name of this logger
     *
     * @return String
     */
    public String getName2() {
        return loggerName;
    }

    /**
     * Ignores debugOn and infoOn, and writes locally even when remote.
     */
    public void fatal(String message) {

    	appendHtml(LogLevel.FATAL, message);

        String msg = formatMessage(LogLevel.FATAL, message);
        if (remote) {
            RemoteConsole.getInstance().send(msg);
        }

        // Fatal is always on in output....
        output(LogLevel.FATAL, msg);
    }


    public void fatalFormat(String message, Object... args) {
        // Arguments are appended as key/value pairs, not filled into placeholders.
        message = buildMessage(message, args);
        if (message != null) {
            fatal(message);
        }
    }
}
