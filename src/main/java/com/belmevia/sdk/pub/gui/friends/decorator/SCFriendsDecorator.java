package com.belmevia.sdk.pub.gui.friends.decorator;

import com.belmevia.sdk.pub.gui.friends.controller.IFriendsController;
import com.belmevia.sdk.pub.gui.core.decorator.BaseFilterListDecorator;

/**
 * Shows the filter line of the list; the controller tells whether a filter is set and how it reads.
 */
public class SCFriendsDecorator extends BaseFilterListDecorator<IFriendsController> implements IFriendsDecorator {
	@Override
	protected String getFilterDescription(IFriendsController c) {
		return c.createFilterDescription();
	}

	@Override
	protected boolean isFilterActive(IFriendsController c) {
		return c.isFilterActive();
	}
}
