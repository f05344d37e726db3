package com.telnevex.logger;

/**
 * Receives the SipLogger output instead of logcat once set with SipLogger.setLogHandler.
 */
public interface LogHandler {
	public void debug(String message);

	public void info(String message);

	public void error(String message, Throwable e);
}
