/*
 * Renders throwables and stack traces as text. describe writes the class name, message and frames
 * of a throwable, then of each cause in turn. It hands frame output to the appendStackTrace
 * overloads, which append one prefixed line per frame to the caller's StringBuffer and return that
 * buffer.
 */
package de.velmevel.util;

public class ThrowableUtils
{

	/**
	 * A null throwable gives an empty string. A null message is appended as the text "null".
	 */
	static public String describe(Throwable t){
		if (t != null){
			StringBuffer result = new StringBuffer();
			result.append(t.getClass().getName());
			result.append(": ");
			result.append(t.getMessage());

			appendStackTrace("\n\t at ", result, t.getStackTrace());

			while ((t = t.getCause()) != null){

				result.append("\nCaused by: ");
				result.append(t.getClass().getName());
				result.append(": ");
				result.append(t.getMessage());

				appendStackTrace("\n\t at ", result, t.getStackTrace());
			}
			return result.toString();
		}
		return "";
	}

	public static StringBuffer appendStackTrace(String prefix, StringBuffer into, StackTraceElement[] stack){
		return appendStackTrace(prefix, into, stack, -1);
	}

	public static StringBuffer appendStackTrace(String prefix, StringBuffer into, StackTraceElement[] stack, int limitRows){
		return appendStackTrace(prefix, into, stack, limitRows, 0);
	}

	/**
	 * A limitRows of -1 means no limit. Otherwise frames begin through begin+limitRows-1 are
	 * written, so begin 2 with limit 3 writes frames 2, 3 and 4.
	 */
	public static StringBuffer appendStackTrace(String prefix, StringBuffer into, StackTraceElement[] stack, int limitRows, int begin){

		for (int i = begin; i < stack.length; i++){

			if ((limitRows != -1) && (i >= begin + limitRows))
				break;

			into.append(prefix);
			into.append(stack[i].toString());
		}

		return into;
	}

	public static String stackTraceToString(Throwable t){
		StringBuffer stackTrace = new StringBuffer();
		// The "\n" prefix makes the result start with a line break before the first frame.
		appendStackTrace("\n", stackTrace, t.getStackTrace());

		return stackTrace.toString();
	}

}
