package com.belmevia.sdk.pub.core;

import java.util.Observable;

/**
 * Tells its observers of every delivery status reported for a message id (with a Status as the
 * argument).
 */
public class SCMessageStatusHandler extends Observable {

	private static final SCMessageStatusHandler __instance = new SCMessageStatusHandler();

	public static SCMessageStatusHandler instance() {
		return __instance;
	}

	/**
	 * 3 is a failed delivery, 5 a message refused for payment (402) and 6 an unknown receiver (404).
	 */
	public static boolean isError(int status) {
		return status == 3 || status == 5 || status == 6;
	}

	public static class Status {
		public final String id;
		public final int status;

		public Status(String id, int status) {
			this.id = id;
			this.status = status;
		}
	}

	public void put(String id, int status) {
		if (id == null)
			return;
		setChanged();
		notifyObservers(new Status(id, status));
	}
}
