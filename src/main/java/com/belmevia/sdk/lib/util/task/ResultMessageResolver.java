/*
 * Turns a task's result code into message text for a failed ProgressTask.
 */
package com.belmevia.sdk.lib.util.task;

public interface ResultMessageResolver {
	String getMessage(int resultCode);
}
