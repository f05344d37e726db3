/*
 * Contract for a friend list row: open its detail, share a call-me link, toggle the favorite flag,
 * and report list mode and selectability.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller;

import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.IBaseContactListItemController;

public interface IFriendListItemController extends IBaseContactListItemController<IFriendListItemViewHolder> {
	

	boolean openDetail();
	
	void setModus(SCListModus mode);
	SCListModus getModus();
	
	boolean shareCallmeLink();
	boolean isSelectable();
	boolean toggleFavorites();
}
