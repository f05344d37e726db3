/*
 * Abstract InputStream that adds a timed wait, ended early by notifyGroup. The monitor is the
 * interned literal "groupMonitor", one object shared by every instance, but a waiter returns early
 * only when its own instance's flag is set.
 */
package com.telnevex.util;

import com.telnevex.logger.SipLogger;

import java.io.InputStream;

public abstract class NotifyInputStream extends InputStream {

	private boolean notifyFlag = false;
	private String groupMonitor = "groupMonitor";
	private String _threadGroup = null;

	public void waitGroup(long millis) {
		_threadGroup = Thread.currentThread().getThreadGroup().getName();

		final long endTime = System.currentTimeMillis() + millis;

		synchronized (groupMonitor) {
			do {
				try {
					// Cleared before each wait, so a notifyGroup that comes before waitGroup is
					// lost. A millis of 0 waits until any wake-up arrives.
					notifyFlag = false;
					groupMonitor.wait(millis);
				} catch (InterruptedException e1) {
					SipLogger.error("waitGroup", e1);
					return;
				}
				if (notifyFlag) {
					notifyFlag = false;
					return;
				}
			} while (System.currentTimeMillis() < endTime);
			notifyFlag = false;
		}
	}

	public void notifyGroup() {
		synchronized (groupMonitor) {
			notifyFlag = true;
			groupMonitor.notifyAll();
		}
	}

}
