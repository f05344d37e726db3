/*
 * Loader handler of a board list. It holds a filter mask, a filter query, a filter user id and a
 * result limit that can be set outright or raised by a step.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import com.belmevia.sdk.pub.gui.core.controller.ILoaderhandler;

public interface IBoardLoaderHandler<L> extends ILoaderhandler<L> {
	int getFilterMask();
	String getFilterQuery();
	String getFilterUserid();
	int getLimit();
	long getNoLimitResultCount();
	void incLimit(int inc);
	void setFilterMask(int mask);
	void setFilterQuery(String query);
	void setFilterUserId(String userid);
	void setLimit(int limit);
	void restart(boolean updateUserFilter, String userid);
}
