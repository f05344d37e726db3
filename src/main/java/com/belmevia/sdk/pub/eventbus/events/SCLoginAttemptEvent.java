/*
 * Payload-free login attempt event using the base default source APP.
 */
package com.belmevia.sdk.pub.eventbus.events;

public class SCLoginAttemptEvent extends SCBaseEvent {
	public SCLoginAttemptEvent() {
		super();
	}
}
