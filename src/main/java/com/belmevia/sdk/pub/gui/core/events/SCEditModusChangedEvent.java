/*
 * Event with no data of its own, typed EditModusChanged.
 */
package com.belmevia.sdk.pub.gui.core.events;

public class SCEditModusChangedEvent extends SCBaseControllerEvent {
	public SCEditModusChangedEvent() {
		super(SCControllerEventType.EditModusChanged);
	}
}
