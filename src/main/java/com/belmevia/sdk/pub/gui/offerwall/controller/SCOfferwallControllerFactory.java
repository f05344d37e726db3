/*
 * Keeps one row layout, one row view description and one row factory, and hands the same three to
 * every offer wall controller it creates. After creating a controller, it sets the request
 * listener on it.
 */
package com.belmevia.sdk.pub.gui.offerwall.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.IOfferwallItemControllerFactory;

/**
 * Builds the offer wall with the given list item layout, item view description and item factory.
 */
public class SCOfferwallControllerFactory extends SCBaseControllerFactory<IOfferwallController> {
	private final int _itemLayout;
	private final SCViewDescription _itemViewDesc;
	private final IOfferwallItemControllerFactory _itemFactory;

	public SCOfferwallControllerFactory(int itemLayout, SCViewDescription itemViewDesc, IOfferwallItemControllerFactory itemFactory, SCActivityResultDispatcher resultDispatcher) {
		// Without a listener argument, null goes to the base factory; whatever getRequestListener
		// then returns is still set on each controller.
		this(itemLayout, itemViewDesc, itemFactory, resultDispatcher, null);
	}

	public SCOfferwallControllerFactory(int itemLayout, SCViewDescription itemViewDesc, IOfferwallItemControllerFactory itemFactory, SCActivityResultDispatcher resultDispatcher, IControllerRequestListener requestListener) {
		super(resultDispatcher, requestListener);
		_itemLayout = itemLayout;
		_itemViewDesc = itemViewDesc;
		_itemFactory = itemFactory;
	}

	@Override
	public IOfferwallController onCreateController(View view, SCViewDescription vd) {
		IOfferwallController controller = new SCOfferwallController(view, vd, _itemLayout, _itemViewDesc, _itemFactory);
		// The listener is set after construction because the controller's constructor takes no
		// listener.
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
