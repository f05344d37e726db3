/*
 * Builds one slot controller for a slot type from a given view.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.view.View;

public interface IVideoSlotControllerFactory {

	IVideoSlotController create(SCVideoSlotType id, View convertView);

}
