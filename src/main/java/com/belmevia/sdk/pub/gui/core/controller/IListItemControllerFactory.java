/*
 * Creates the controller of one list row from its view, view description and data item. It also
 * exposes a result dispatcher and accepts a request listener.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;

public interface IListItemControllerFactory<T, M extends IListItemController<T, ? extends IListItemViewHolder>> {
	M onCreateController(View view, SCViewDescription viewDescription, T data);
	SCActivityResultDispatcher getResultDispatcher();
	void setRequestListener(IControllerRequestListener requestListener);
}
