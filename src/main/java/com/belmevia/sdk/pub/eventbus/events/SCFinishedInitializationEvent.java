package com.belmevia.sdk.pub.eventbus.events;

/**
 * The SDK finished its initialisation after login.
 */
public class SCFinishedInitializationEvent extends SCBaseEvent {
}
