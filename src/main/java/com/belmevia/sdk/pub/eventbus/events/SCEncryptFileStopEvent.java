/*
 * Event carrying one string value when file encryption stops.
 */
package com.belmevia.sdk.pub.eventbus.events;

public class SCEncryptFileStopEvent extends SCSingleValueEvent<String> {

	public SCEncryptFileStopEvent(String value) {
		super(value);
	}

}
