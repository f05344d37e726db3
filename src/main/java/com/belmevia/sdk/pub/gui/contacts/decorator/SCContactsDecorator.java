package com.belmevia.sdk.pub.gui.contacts.decorator;

import com.belmevia.sdk.pub.gui.contacts.controller.IContactsController;
import com.belmevia.sdk.pub.gui.core.decorator.BaseFilterListDecorator;

/**
 * Shows the filter line of the list; the controller tells whether a filter is set and how it reads.
 */
public class SCContactsDecorator extends BaseFilterListDecorator<IContactsController> implements IContactsDecorator {
	@Override
	protected String getFilterDescription(IContactsController c) {
		return c.createFilterDescription();
	}

	@Override
	protected boolean isFilterActive(IContactsController c) {
		return c.isFilterActive();
	}
}
