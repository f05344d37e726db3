/*
 * Wraps an SCVideoCallStatus; the one-argument super constructor gives it the APP source by
 * default.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.video.SCVideoCallStatus;

public class SCVideoCallStatusEvent extends SCSingleValueEvent<SCVideoCallStatus> {
	public SCVideoCallStatusEvent(SCVideoCallStatus value) {
		super(value);
	}	

}
