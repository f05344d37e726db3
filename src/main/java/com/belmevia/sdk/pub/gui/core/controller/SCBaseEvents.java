package com.belmevia.sdk.pub.gui.core.controller;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Event id constants of the controllers; ids come from one shared counter.
 */
public class SCBaseEvents {
	private static final AtomicInteger __eventId = new AtomicInteger(1);

	protected static int nextEventId() {
		return __eventId.getAndIncrement();
	}
}
