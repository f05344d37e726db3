/*
 * Unit of work that reports success from run and exposes a numeric result code for failure
 * messages.
 */
package com.belmevia.sdk.lib.util.task;

public interface ResultTask {
	boolean run();
	int getResultCode();
}
