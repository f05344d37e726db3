/*
 * Static logging front end for the SIP and RTP code. Each output method returns at once when the
 * shared debug flag is false. Otherwise it passes the message to the installed LogHandler or, when
 * none is set, to LOG under the fixed tag "SipHandler", after prepareLog turns CRLF pairs into
 * plain newlines.
 */
package com.telnevex.logger;

import com.telnevex.util.LOG;

public class SipLogger {
	/**
	 * Starts true, so output is on until enableDebug(false) is called.
	 */
	static boolean debug = true;
	static LogHandler logHandler;
	
	public static void enableDebug(boolean value) {
		debug = value;
	}
	
	public static String prepareLog(String msg) {
		if (msg == null) return null;
		return msg.replace("\r\n", "\n");
	}
	
	public static void d(String fmt, Object...args) {
		// Checking the flag here skips the String.format work when output is off.
		if (debug == false) return;
		debug(String.format(fmt, args));
	}
	
	public static void debug(String message) {
		if (debug == false) return;
		if (logHandler != null) {
			logHandler.debug(message);
		} else {
			LOG.i("SipHandler", prepareLog(message));
		}
	}
	
	public static void error(String message) {
		if (debug == false) return;
		if (logHandler != null) {
			logHandler.debug(message);
		} else {
			LOG.i("SipHandler", prepareLog(message));
		}
	}
	
	public static void error(String message, Throwable e) {
		if (debug == false) return;
		if (logHandler != null) {
			logHandler.error(message, e);
		} else {
			LOG.e("SipHandler", prepareLog(message) + " : " + e.toString());
			e.printStackTrace();
		}
	}
	
	public static void info(String message) {
		if (debug == false) return;
		if (logHandler != null) {
			logHandler.info(message);
		} else {
			LOG.i("SipHandler", prepareLog(message));
		}
	}

	public static void setLogHandler(LogHandler logHandler) {
		SipLogger.logHandler = logHandler;
	}
}
