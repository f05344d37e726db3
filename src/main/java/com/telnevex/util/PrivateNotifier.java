/*
 * Lets a thread block for up to a timeout until another thread calls notifyGroup on the same
 * instance. It locks the interned "groupMonitor" literal, the same object NotifyInputStream uses,
 * so a wake-up meant for another instance leaves this flag unset.
 */
package com.telnevex.util;

import com.telnevex.logger.SipLogger;

/**
 * A class which contains helper functions to wait for a notify.
 */
public class PrivateNotifier {

	private boolean notifyFlag = false;
	private String groupMonitor = "groupMonitor";
	private String _threadGroup = null;

	public void waitGroup(long millis) {
		_threadGroup = Thread.currentThread().getThreadGroup().getName();

		final long endTime = System.currentTimeMillis() + millis;

		synchronized (groupMonitor) {
			// Each pass waits the full millis again, until the loop finds endTime has passed.
			do {
				try {
					notifyFlag = false;
					groupMonitor.wait(millis);
				} catch (InterruptedException e1) {
					// An interrupt logs and returns like a timeout, with the thread's interrupted
					// status already cleared by wait.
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
