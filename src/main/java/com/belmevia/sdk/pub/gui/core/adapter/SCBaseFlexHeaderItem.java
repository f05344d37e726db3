package com.belmevia.sdk.pub.gui.core.adapter;

import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Section header of the SDK's flexible lists; its title is the fast scroller's bubble text.
 */
public abstract class SCBaseFlexHeaderItem<VH extends FlexibleViewHolder> extends AbstractHeaderItem<VH> {
	private final String _title;

	public SCBaseFlexHeaderItem(String title) {
		_title = title;
	}

	public String getTitle() {
		return _title;
	}
}
