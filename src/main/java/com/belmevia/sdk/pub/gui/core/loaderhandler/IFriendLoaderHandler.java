/*
 * Loader handler of the friend list, holding a filter mask and a filter query.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import com.belmevia.sdk.pub.gui.core.controller.ILoaderhandler;

public interface IFriendLoaderHandler<L> extends ILoaderhandler<L> {
	int getFilterMask();
	String getFilterQuery();
	void setFilterMask(int filterMask);
	void setFilterQuery(String filterQuery);
}
