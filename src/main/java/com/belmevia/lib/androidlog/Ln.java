package com.belmevia.lib.androidlog;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Class for logging to logcat
 * 
 * Instead of calling
 * {@link android.util.Log Log.LEVEL(tag,msg...)}, or
 * {@link android.util.Log#println(int, String, String) Log.println(Log.LEVEL,tag,msg)}
 * call Ln.LEVEL(tag,msgformat,args...).
 * 
 * To avoid building log strings that will not be printed, check whether the
 * level is loggable before logging with {@link Ln#isDebugEnabled()} or
 * {@link Ln#isVerboseEnabled()}.
 * 
 * example:
 * 
 * <pre>
 * if (Ln.isDebugEnabled())
 * 	Ln.d(tag, &quot;Important information. string=%s string2=%s&quot;, someObj1.toString(),
 * 			someObj2.toString());
 * </pre>
 * 
 */
public class Ln {

	protected static Print print = new Print();
	protected static BaseConfig config = new BaseConfig();
	private static boolean __enableLogging = true;

	public static void enableLogging(boolean enable) {
		__enableLogging = enable;
	}

	/**
	 * Writes messages to the Log. Subclasses may process the message first.
	 */
	public static class Print {
		/**
		 * Print to the Log
		 * 
		 * @see Log#println(int, String, String)
		 */
		public int println(int priority, String msg) {
			return println(priority, getScope(), msg);
		}

		/**
		 * Print to the Log
		 * 
		 * @see Log#println(int, String, String)
		 */
		public int println(int priority, String tag, String msg) {
			return Log.println(priority, tag, processMessage(msg));
		}

		protected static String getScope() {
			if (Ln.config.minimumLogLevel <= Log.DEBUG) {
				StackTraceElement caller = Thread.currentThread()
						.getStackTrace()[5];
				return Ln.config.scope + "/" + caller.getFileName() + ":"
						+ caller.getLineNumber();
			}
			return Ln.config.scope;
		}

		/**
		 * @param msg
		 *            The non-null string to process
		 * @return The processed string
		 */
		protected String processMessage(String msg) {
			return msg;
		}
	}

	private Ln() {
	}

	/**
	 * Sends a verbose message to the Log, with the throwable's stack trace.
	 * 
	 * @see android.util.Log#v(String tag, String msg, Throwable tr)
	 */
	public static int v(String tag, Throwable tr) {
		if(!__enableLogging)
			return 0;
		if (config.minimumLogLevel <= Log.VERBOSE)
			return print.println(Log.VERBOSE, tag, Log.getStackTraceString(tr));
		return 0;
	}

	/**
	 * Sends a verbose message to the Log.
	 * 
	 * @see android.util.Log#v(String tag, String msg)
	 * @param msgFormat
	 *            the message as a {@link String#format(String, Object...)}
	 *            string.
	 * @param args
	 *            the list of arguments to be inserted into the message.
	 */
	public static int v(String tag, Object msgFormat, Object... args) {
		if(!__enableLogging)
			return 0;
		if (config.minimumLogLevel <= Log.VERBOSE) {
			String msg = Strings.toString(msgFormat);
			if (args.length > 0)
				msg = String.format(msg, args);
			return print.println(Log.VERBOSE, tag, msg);
		}
		return 0;
	}

	/**
	 * Sends a verbose message to the Log. with the throwable's stack trace.
	 * 
	 * @see android.util.Log#v(String tag, String msg, Throwable tr)
	 * @param msgFormat
	 *            the message as a {@link String#format(String, Object...)}
	 *            string.
	 * @param args
	 *            the list of arguments to be inserted into the message.
	 */
	public static int v(String tag, Throwable tr, Object msgFormat,
			Object... args) {
		if(!__enableLogging)
			return 0;
		if (config.minimumLogLevel <= Log.VERBOSE) {
			String msg = Strings.toString(msgFormat);
			if (args.length > 0)
				msg = String.format(msg, args);
			msg = msg + '\n' + Log.getStackTraceString(tr);
			return print.println(Log.VERBOSE, tag, msg);
		}
		return 0;
	}

	/**
	 * Sends a debug message to the Log, with the throwable's stack trace.
	 * 
	 * @see android.util.Log#d(String tag, String msg, Throwable tr)
	 */
	public static int d(String tag, Throwable tr) {
		if(!__enableLogging)
			return 0;
		if (config.minimumLogLevel <= Log.DEBUG)
			return print.println(Log.DEBUG, tag, Log.getStackTraceString(tr));
		return 0;
	}

	/**
	 * Sends a debug message to the Log.
	 * 
	 * @see android.util.Log#d(String tag, String msg)
	 * @param msgFormat
	 *            the message as a {@link String#format(String, Object...)}
	 *            string.
	 * @param args
	 *            the list of arguments to be inserted into the message.
	 */
	public static int d(String tag, Object msgFormat, Object... args) {
		if(!__enableLogging)
			return 0;
		if (config.minimumLogLevel <= Log.DEBUG) {
			String msg = Strings.toString(msgFormat);
			if (args.length > 0)
				msg = String.format(msg, args);
			return print.println(Log.DEBUG, tag, msg);
		}
		return 0;
	}

	/**
	 * Sends a debug message to the Log, with the throwable's stack trace.
	 * 
	 * @see android.util.Log#d(String tag, String msg, Throwable tr)
	 * @param msgFormat
	 *            the message as a {@link String#format(String, Object...)}
	 *            string.
	 * @param args
	 *            the list of arguments to be inserted into the message.
	 */
	public static int d(String tag, Throwable tr, Object msgFormat,
			Object... args) {
		if(!__enableLogging)
			return 0;
		if (config.minimumLogLevel <= Log.DEBUG) {
			String msg = Strings.toString(msgFormat);
			if (args.length > 0)
				msg = String.format(msg, args);
			msg = msg + '\n' + Log.getStackTraceString(tr);
			return print.println(Log.DEBUG, tag, msg);
		}
		return 0;
	}

	/**
	 * Sends an info message to the Log, with the throwable's stack trace.
	 * 
	 * @see android.util.Log#i(String tag, String msg, Throwable tr)
	 */
	public static int i(String tag, Throwable tr) {
		if(!__enableLogging)
			return 0;
		if (config.minimumLogLevel <= Log.INFO)
			return print.println(Log.INFO, tag, Log.getStackTraceString(tr));
		return 0;
	}

	/**
	 * Sends an info message to the Log.
	 * 
	 * @see android.util.Log#i(String tag, String msg)
	 * @param msgFormat
	 *            the message as a {@link String#format(String, Object...)}
	 *            string.
	 * @param args
	 *            the list of arguments to be inserted into the message.
	 */
	public static int i(String tag, Object msgFormat, Object... args) {
		if(!__enableLogging)
			return 0;

		if (config.minimumLogLevel <= Log.INFO) {
			String msg = Strings.toString(msgFormat);
			if (args.length > 0)
				msg = String.format(msg, args);
			return print.println(Log.INFO, tag, msg);
		}
		return 0;
	}

	/**
	 * Sends an info message to the Log, with the throwable's stack trace.
	 * 
	 * @see android.util.Log#i(String tag, String msg, Throwable tr)
	 * @param msgFormat
	 *            the message as a {@link String#format(String, Object...)}
	 *            string.
	 * @param args
	 *            the list of arguments to be inserted into the message.
	 */
	public static int i(String tag, Throwable tr, Object msgFormat,
			Object... args) {
		if(!__enableLogging)
			return 0;

		if (config.minimumLogLevel <= Log.INFO) {
			String msg = Strings.toString(msgFormat);
			if (args.length > 0)
				msg = String.format(msg, args);
			msg = msg + '\n' + Log.getStackTraceString(tr);
			return print.println(Log.INFO, tag, msg);
		}
		return 0;
	}

	/**
	 * Sends a warn message to the Log, with the throwable's stack trace.
	 * 
	 * @see android.util.Log#w(String tag, String msg, Throwable tr)
	 */
	public static int w(String tag, Throwable tr) {
		if(!__enableLogging)
			return 0;
		if (config.minimumLogLevel <= Log.WARN)
			return print.println(Log.WARN, tag, Log.getStackTraceString(tr));
		return 0;
	}

	/**
	 * Sends a warn message to the Log.
	 * 
	 * @see android.util.Log#w(String tag, String msg)
	 * @param msgFormat
	 *            the message as a {@link String#format(String, Object...)}
	 *            string.
	 * @param args
	 *            the list of arguments to be inserted into the message.
	 */
	public static int w(String tag, Object msgFormat, Object... args) {
		if(!__enableLogging)
			return 0;
		
		if (config.minimumLogLevel <= Log.WARN) {
			String msg = Strings.toString(msgFormat);
			if (args.length > 0)
				msg = String.format(msg, args);
			return print.println(Log.WARN, tag, msg);
		}
		return 0;
	}

	/**
	 * Sends a warn message to the Log, with the throwable's stack trace.
	 * 
	 * @see android.util.Log#w(String tag, String msg, Throwable tr)
	 * @param msgFormat
	 *            the message as a {@link String#format(String, Object...)}
	 *            string.
	 * @param args
	 *            the list of arguments to be inserted into the message.
	 */
	public static int w(String tag, Throwable tr, Object msgFormat,
			Object... args) {
		if(!__enableLogging)
			return 0;

		if (config.minimumLogLevel <= Log.WARN) {
			String msg = Strings.toString(msgFormat);
			if (args.length > 0)
				msg = String.format(msg, args);
			msg = msg + '\n' + Log.getStackTraceString(tr);
			return print.println(Log.WARN, tag, msg);
		}
		return 0;
	}

	/**
	 * Sends a error message to the Log, with the throwable's stack trace.
	 * 
	 * @see android.util.Log#e(String tag, String msg, Throwable tr)
	 */
	public static int e(String tag, Throwable tr) {
		if(!__enableLogging)
			return 0;
		if (config.minimumLogLevel <= Log.ERROR)
			return print.println(Log.ERROR, tag, Log.getStackTraceString(tr));
		return 0;
	}

	/**
	 * Sends a error message to the Log.
	 * 
	 * @see android.util.Log#e(String tag, String msg)
	 * @param msgFormat
	 *            the message as a {@link String#format(String, Object...)}
	 *            string.
	 * @param args
	 *            the list of arguments to be inserted into the message.
	 */
	public static int e(String tag, Object msgFormat, Object... args) {
		if(!__enableLogging)
			return 0;

		if (config.minimumLogLevel <= Log.ERROR) {
			String msg = Strings.toString(msgFormat);
			if (args.length > 0)
				msg = String.format(msg, args);
			return print.println(Log.ERROR, tag, msg);
		}
		return 0;
	}

	/**
	 * Sends a error message to the Log, with the throwable's stack trace.
	 * 
	 * @see android.util.Log#e(String tag, String msg, Throwable tr)
	 * @param msgFormat
	 *            the message as a {@link String#format(String, Object...)}
	 *            string.
	 * @param args
	 *            the list of arguments to be inserted into the message.
	 */
	public static int e(String tag, Throwable tr, Object msgFormat,
			Object... args) {
		if(!__enableLogging)
			return 0;

		if (config.minimumLogLevel <= Log.ERROR) {
			String msg = Strings.toString(msgFormat);
			if (args.length > 0)
				msg = String.format(msg, args);
			msg = msg + '\n' + Log.getStackTraceString(tr);
			return print.println(Log.ERROR, tag, msg);
		}
		return 0;
	}

	/**
	 * Sends an error message to the Log, regardless of the minimum log level
	 * and of whether logging is enabled.
	 * 
	 * @see android.util.Log#e(String tag, String msg)
	 * @param msgFormat
	 *            the message as a {@link String#format(String, Object...)}
	 *            string.
	 * @param args
	 *            the list of arguments to be inserted into the message.
	 */
	public static int x(String tag, Object msgFormat, Object... args) {

		String msg = Strings.toString(msgFormat);
		if (args.length > 0)
			msg = String.format(msg, args);
		return print.println(Log.ERROR, tag, msg);
	}

	/**
	 * Sends an error message to the Log, with the throwable's stack trace,
	 * regardless of the minimum log level and of whether logging is enabled.
	 * 
	 * @see android.util.Log#e(String tag, String msg, Throwable tr)
	 * @param msgFormat
	 *            the message as a {@link String#format(String, Object...)}
	 *            string.
	 * @param args
	 *            the list of arguments to be inserted into the message.
	 */
	public static int x(String tag, Throwable tr, Object msgFormat,
			Object... args) {

		String msg = Strings.toString(msgFormat);
		if (args.length > 0)
			msg = String.format(msg, args);
		msg = msg + '\n' + Log.getStackTraceString(tr);
		return print.println(Log.ERROR, tag, msg);
	}

	/**
	 * Determine if Ln would log at debug level
	 */
	public static boolean isDebugEnabled() {
		return config.minimumLogLevel <= Log.DEBUG;
	}

	/**
	 * Determine if Ln would log at verbose level
	 */
	public static boolean isVerboseEnabled() {
		return config.minimumLogLevel <= Log.VERBOSE;
	}

	/**
	 * Get level description
	 */
	public static String logLevelToString(int loglevel) {
		String ret = "UNKNOWN";
		switch (loglevel) {
		case Log.VERBOSE:
			ret = "VERBOSE";
			break;
		case Log.DEBUG:
			ret = "DEBUG";
			break;
		case Log.INFO:
			ret = "INFO";
			break;
		case Log.WARN:
			ret = "WARN";
			break;
		case Log.ERROR:
			ret = "ERROR";
			break;
		case Log.ASSERT:
			ret = "ASSERT";
			break;
		}
		return ret;
		
	}
	
	public static Config getConfig() {
		return config;
	}

	public interface Config {
		/**
		 * Minimum logcat level that will be logged.
		 * 
		 * @param level
		 *            one of the following values: {@link android.util.Log#VERBOSE}
		 *            , {@link android.util.Log#DEBUG}, {@link android.util.Log#INFO} ,
		 *            {@link android.util.Log#WARN}, {@link android.util.Log#ERROR} ,
		 *            {@link android.util.Log#ASSERT}
		 */
		public void setLoggingLevel(int level);

		/**
		 * Current Minimum logcat level
		 */
		public int getLoggingLevel();
	}

	/**
	 * Holds mutable configuration for Ln.
	 * 
	 */
	public static class BaseConfig implements Config {
		protected int minimumLogLevel;

		protected BaseConfig() {
			minimumLogLevel = Log.VERBOSE;
			packageName = "";
			scope = "";
		}

		protected String packageName;
		protected String scope;

		public BaseConfig(Application context) {
			minimumLogLevel = Log.VERBOSE;
			packageName = "";
			scope = "";
			try {
				packageName = context.getPackageName();
				PackageManager pm = context.getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
				boolean debuggable = (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
				minimumLogLevel = (debuggable ? Log.VERBOSE : Log.INFO);
				scope = packageName.toUpperCase();
				Ln.d(packageName, "Configuring Logging, minimum log level is %s",
						Ln.logLevelToString(minimumLogLevel));
			} catch (Exception e) {
				// Log as error because verbose might not be loggable
				Log.e(packageName, "Error configuring logger", e);
			}
		}

		@Override
		public int getLoggingLevel() {
			return minimumLogLevel;
		}

		@Override
		public void setLoggingLevel(int level) {
			minimumLogLevel = level;
		}
	}

}
