package com.belmevia.sdk.pub.eventbus.events;

/**
 * The video frame rate changed.
 */
public class SCVideoFramerateEvent extends SCSingleValueEvent<Integer> {
	public SCVideoFramerateEvent(Integer value) {
		super(value);
	}
}
