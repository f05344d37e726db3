/*
 * Event carrying one Boolean value for enabling secure messages.
 */
package com.belmevia.sdk.pub.eventbus.events;

public class SCEnableSecureMessageEvent extends SCSingleValueEvent<Boolean> {

	public SCEnableSecureMessageEvent(Boolean value) {
		super(value);
	}

}
