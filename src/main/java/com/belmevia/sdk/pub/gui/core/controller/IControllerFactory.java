/*
 * Builds a controller for a view and its view description. It also carries a request listener and
 * an activity result dispatcher that implementations can hand to the controllers they create.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;

public interface IControllerFactory<T extends IController> {
	T onCreateController(View view, SCViewDescription viewDescription);
	IControllerRequestListener getRequestListener();
	void setRequestListener(IControllerRequestListener requestListener);
	SCActivityResultDispatcher getResultDispatcher();
	void setResultDispatcher(SCActivityResultDispatcher resultDispatcher);
}
