/*
 * Holds a call's contact, time, duration, credits and status, plus the set of fields that changed,
 * for delivery as an SCEvent.
 */
package com.belmevia.sdk.event;

import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.common.SCCallStatus;

import java.util.EnumSet;

/**
 * Object containing details about a call event 
 */
public class CallEvent extends SCEvent {
	private String contact;
	private long time;
	private long callDuration;
	private String credits;
	
	/**
	 * A null changed-field set counts as no field changed.
	 */
	public boolean isFieldChanged(CallEventField field) {
		return changedFields == null ? false : changedFields.contains(field);
	}
	private EnumSet<CallEventField> changedFields;
	private SCCallStatus status;

	/* Public API *************************************************************/

	public String getContact() {
		return contact;
	}

	@Override
	public String toString(){

		// Prints each field on its own tab-indented line.
		return "CallEvent:" + 
				"\n\tContact: " + contact + 
				"\n\tCredits: " + credits +
				"\n\tDuration: " + callDuration +
				"\n\tStatus: " + status +
				"\n\tTime: " + time +
				"\n";
	}

	public SCCallStatus getStatus() {
		
		return status; 
	}
	
	/* Protected API **********************************************************/

	protected CallEvent(){
		// Passes null for both SCEvent constructor arguments; being protected, it is reachable
		// only from subclasses or the same package.
		super(null, null);
	}


	/* Inner Classes **********************************************************/
	
	public enum CallEventField{
		Contact,
		Time,
		Duration,
		Credits,
		Status
	}
}
