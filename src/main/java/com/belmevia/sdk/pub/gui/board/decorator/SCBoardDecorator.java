package com.belmevia.sdk.pub.gui.board.decorator;

import com.belmevia.sdk.pub.gui.board.controller.IBoardController;
import com.belmevia.sdk.pub.gui.core.decorator.BaseFilterListDecorator;

/**
 * Shows the filter line of the list; the controller tells whether a filter is set and how it reads.
 */
public class SCBoardDecorator extends BaseFilterListDecorator<IBoardController> implements IBoardDecorator {
	@Override
	protected String getFilterDescription(IBoardController c) {
		return c.createFilterDescription();
	}

	@Override
	protected boolean isFilterActive(IBoardController c) {
		return c.isFilterActive();
	}
}
