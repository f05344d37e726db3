/*
 * Reports a missed call with the contact value given by the sender; the caller chooses the source.
 */
package com.belmevia.sdk.pub.c2callclient.events;

public class MissedCallEvent extends SCEvent {

	private final String _contact;

	public MissedCallEvent(String contact, SCEventSource source) {
		super(C2CallEventType.MissedCall, source);
		_contact = contact;
	}
	
	public String getContact() {
		return _contact;
	}
}
