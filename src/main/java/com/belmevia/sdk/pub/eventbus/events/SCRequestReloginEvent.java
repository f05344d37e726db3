/*
 * Asks for a fresh login and carries only a free-text description, which has no getter and shows
 * only in toString.
 */
package com.belmevia.sdk.pub.eventbus.events;

public class SCRequestReloginEvent extends SCBaseEvent {
	private String _description;

	public SCRequestReloginEvent(String description) {
		_description = description;
	}

	public String toString() {
		return "SCRequestReloginEvent{" + "_description='" + _description
		        + '\'' + '}';
	}
}
