/*
 * Creates the board controller with the request listener given to this factory and the SDK's board
 * list item view description. It also passes a list item controller factory that shares this
 * factory's result dispatcher.
 */
package com.belmevia.sdk.pub.gui.board.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardControllerFactory extends SCBaseControllerFactory<IBoardController> {
	public SCBoardControllerFactory(SCActivityResultDispatcher resultDispatcher, IControllerRequestListener requestListener) {
		super(resultDispatcher, requestListener);
	}

	@Override
	public IBoardController onCreateController(View view, SCViewDescription vd) {
		// A new SCBoardListItemControllerFactory is made for each board controller, so row
		// factories are never shared between boards.
		return new SCBoardController(view, vd, C2CallSdk.instance().getVD().boardListItem(), new SCBoardListItemControllerFactory(getResultDispatcher()), getRequestListener());
	}
}
