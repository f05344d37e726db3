/*
 * Declares the friend list controller: a filterable list of SCFriendData rows, built by an
 * IFriendListItemControllerFactory and loaded through an IFriendLoaderHandler. Beyond the list
 * bases it adds a filter mask, search and filter buttons, a search query hook, a list mode and
 * deletion of friends.
 */
package com.belmevia.sdk.pub.gui.friends.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.controller.IFilterListController;
import com.belmevia.sdk.pub.gui.core.controller.IListController;
import com.belmevia.sdk.pub.gui.core.loaderhandler.IFriendLoaderHandler;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemControllerFactory;
import java.util.Collection;

public interface IFriendsController extends IFilterListController<IFriendsViewHolder>, IListController<SCFriendData, IFriendsViewHolder, IFriendListItemControllerFactory, IFriendLoaderHandler<?>> {
	void setFilterMask(int filterMask);
	void onDeleteFriends(Collection<String> admids, Collection<String> contactatbsid);
	void deleteSelectedFriends();
	void onButtonSearchClick(View view);
	void onButtonFilterClick(View view);
	/**
	 * The friends decorator asks this to decide whether to show the filter line.
	 */
	boolean isFilterActive();
	SCListModus getListModus();
	void onSearchQuery(String filter);
}
