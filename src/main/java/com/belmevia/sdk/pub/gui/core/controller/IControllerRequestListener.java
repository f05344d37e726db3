/*
 * Receives the events that a controller raises for its host to handle.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;

public interface IControllerRequestListener {
	void onControllerEvent(SCBaseControllerEvent event);
}
