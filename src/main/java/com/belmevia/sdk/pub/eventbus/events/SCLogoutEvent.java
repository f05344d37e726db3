/*
 * Payload-free logout event whose implicit constructor tags the source APP.
 */
package com.belmevia.sdk.pub.eventbus.events;

public class SCLogoutEvent extends SCBaseEvent {
}
