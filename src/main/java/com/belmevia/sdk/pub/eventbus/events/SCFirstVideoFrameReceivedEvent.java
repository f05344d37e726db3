package com.belmevia.sdk.pub.eventbus.events;

/**
 * The first frame of the remote video arrived.
 */
public class SCFirstVideoFrameReceivedEvent extends SCBaseEvent {
}
