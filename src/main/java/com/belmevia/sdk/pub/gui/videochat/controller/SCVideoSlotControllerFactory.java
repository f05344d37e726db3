/*
 * Creates slot controllers that all share the SDK's video slot view description; subclasses can
 * override onCreateViewDescription to choose one per slot type.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCVideoSlotControllerFactory implements IVideoSlotControllerFactory{

	@Override
	public IVideoSlotController create(SCVideoSlotType type, View rootView) {
		final SCViewDescription vd = onCreateViewDescription(type);
		// The controller starts without a frame source, so one must be set before rendering.
		return new SCVideoSlotController(type, rootView, vd);
	}

	/**
	 * The default ignores the type.
	 */
	protected SCViewDescription onCreateViewDescription(SCVideoSlotType type) {
		return C2CallSdk.vd().videoSlot();
	}

}
