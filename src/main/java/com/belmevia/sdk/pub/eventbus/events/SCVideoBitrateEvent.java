package com.belmevia.sdk.pub.eventbus.events;

/**
 * The video bitrate changed.
 */
public class SCVideoBitrateEvent extends SCSingleValueEvent<Integer> {
	public SCVideoBitrateEvent(Integer value) {
		super(value);
	}
}
