package com.Obletra.VideoPlayer;

import android.util.Log;

/**
 * Provides a framework logging interface.
 */
public class Logger
{

	public static boolean verbose;

	/**
	 * Starts with the device info and gains a line for every entry at any level. Only clearBuffer
	 * shrinks it.
	 */
	private static StringBuilder buffer = new StringBuilder(Utils.getDeviceInfo());
	/**
	 * When non-null, every entry is also passed to the sink after logcat and the buffer.
	 */
	private static LogSink sink;

	public static void clearBuffer()
	{
		// Drops all buffered entries and seeds the new buffer with the device info again.
		buffer = new StringBuilder(Utils.getDeviceInfo());
	}

	/**
	 * Writes a log entry.
	 *
	 * @param tag     used to identify the source of a log message.  It usually identifies
	 *                the class or activity where the log call occurs.
	 * @param message the message you would like to log.
	 */

	public static void verbose(String tag, String message)
	{
		// Every level follows the same order: logcat, then the buffer, then the sink.
		Log.v(tag, message);
		appendLog(tag, message, 'V');

		if(sink != null){
			sink.write(Log.VERBOSE, tag, message, null);
		}
	}

	/**
	 * Writes a log entry.
	 *
	 * @param tag     used to identify the source of a log message.  It usually identifies
	 *                the class or activity where the log call occurs.
	 * @param message the message you would like to log.
	 */

	public static void debug(String tag, String message)
	{
		Log.d(tag, message);
		appendLog(tag, message, 'D');

		if(sink != null){
			sink.write(Log.DEBUG, tag, message, null);
		}
	}

	/**
	 * Writes a log entry.
	 *
	 * @param tag     used to identify the source of a log message.  It usually identifies
	 *                the class or activity where the log call occurs.
	 * @param message the message you would like to log.
	 */

	public static void info(String tag, String message)
	{
		Log.i(tag, message);
		appendLog(tag, message, 'I');

		if(sink != null){
			sink.write(Log.INFO, tag, message, null);
		}
	}

	/**
	 * Writes a log entry.
	 *
	 * @param tag     used to identify the source of a log message.  It usually identifies
	 *                the class or activity where the log call occurs.
	 * @param message the message you would like to log.
	 */

	public static void warn(String tag, String message)
	{
		Log.w(tag, message);
		appendLog(tag, message, 'W');

		if(sink != null){
			sink.write(Log.WARN, tag, message, null);
		}
	}

	/**
	 * Writes a log entry.
	 *
	 * @param tag     used to identify the source of a log message.  It usually identifies
	 *                the class or activity where the log call occurs.
	 * @param message the message you would like to log.
	 * @param cause   An exception to log.
	 */

	public static void warnWithCause(String tag, String message, Throwable cause)
	{
		// The cause's stack trace is added to the buffer on the lines after the message.
		Log.w(tag, message, cause);
		appendLog(tag, message, 'W');
		appendStackTrace(cause);

		if(sink != null){
			sink.write(Log.WARN, tag, message, cause);
		}
	}

	/**
	 * Writes a log entry.
	 *
	 * @param tag     used to identify the source of a log message.  It usually identifies
	 *                the class or activity where the log call occurs.
	 * @param message the message you would like to log.
	 */

	public static void error(String tag, String message)
	{
		Log.e(tag, message);
		appendLog(tag, message, 'E');

		if(sink != null){
			sink.write(Log.ERROR, tag, message, null);
		}
	}

	/**
	 * Writes a log entry.
	 *
	 * @param tag     used to identify the source of a log message.  It usually identifies
	 *                the class or activity where the log call occurs.
	 * @param message the message you would like to log.
	 * @param cause   An exception to log.
	 */

	public static void errorWithCause(String tag, String message, Throwable cause)
	{
		Log.e(tag, message, cause);
		appendLog(tag, message, 'E');
		appendStackTrace(cause);

		if(sink != null){
			sink.write(Log.ERROR, tag, message, cause);
		}
	}

	/**
	 * Returns the log buffer.
	 *
	 * @return The buffer.
	 */

	public static String getBuffer()
	{
		return buffer.toString();
	}

	/**
	 * Example line: "<timestamp> I/CustomControls: message", ended with the platform line
	 * separator.
	 */
	private static void appendLog(String tag, String message, char level)
	{
		buffer.append(Utils.timestamp())
				.append(" ")
				.append(level)
				.append("/")
				.append(tag)
				.append(": ")
				.append(message)
				.append(System.getProperty("line.separator"));
	}

	private static void appendStackTrace(Throwable cause)
	{
		// Log.getStackTraceString returns an empty string for a null cause, so only a separator is
		// added then.
		buffer.append(Log.getStackTraceString(cause)).append(System.getProperty("line.separator"));
	}

	public interface LogSink{
		public void write(int level, String tag, String message, Throwable error);
	}
}
