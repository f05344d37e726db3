package com.belmevia.sdk.pub.util;

import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;

/** Creates the filter a list applies to its items. */
public interface IFilterProvider<T, ID> {
	IBaseFilter<T, ID> onCreateFilter();
}
