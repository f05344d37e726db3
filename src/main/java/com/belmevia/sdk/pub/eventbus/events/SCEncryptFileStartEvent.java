/*
 * Event carrying one string value when file encryption starts.
 */
package com.belmevia.sdk.pub.eventbus.events;

public class SCEncryptFileStartEvent extends SCSingleValueEvent<String> {

	public SCEncryptFileStartEvent(String value) {
		super(value);
	}

}
