/*
 * Reports a video-call step as an int event code plus an int value, both changeable through
 * setters. The codes come from the public constants, but the constructor accepts any int without
 * checking.
 */
package com.belmevia.sdk.pub.eventbus.events;

public class SCVideoCallProgressEvent extends SCBaseEvent {
	/**
	 * The video step codes run from 1 to 8, while EVENT_RTP_RPOGRESS sits apart at 100, so the two
	 * groups never overlap.
	 */
	public final static int EVENT_VIDEO_START = 1;
	public final static int EVENT_VIDEO_STOP = 2;
	public final static int		EVENT_VIDEO_SHOW                = 3;
	public final static int		EVENT_VIDEO_CLOSE               = 4;
	public final static int		EVENT_VIDEO_DISPOSE             = 5;								
	public final static int		EVENT_VIDEO_GROUP_SHOW          = 6;
	public final static int EVENT_VIDEO_REMOTE_STATUS_PACKET = 7; //used to indicate that we have received a status packet from remote stream
	public final static int EVENT_VIDEO_LOCAL_STATUS_PACKET = 8;
		
	public final static int EVENT_RTP_RPOGRESS = 100;
	/**
	 * Holds one of the EVENT_* codes when callers use the constants; the meaning of _value is left
	 * to whoever posts the event.
	 */
	private int _event;
	private int _value;

	public SCVideoCallProgressEvent(int event, int value) {
		_event = event;
		_value = value;
	}

	public int getEvent() {
		return _event;
	}

	public int getValue() {
		return _value;
	}

	public void setEvent(int event) {
		_event = event;
	}

	public void setValue(int value) {
		_value = value;
	}

	public String toString() {
		// Both ints are printed as plain numbers, e.g. _event=100, _value=42.
		return new StringBuffer("SCVideoCallStatusEvent{")
		        .append("_event=")
		        .append(_event)
		        .append(", _value=")
		        .append(_value)
		        .append('}')
		        .toString();
	}

}
