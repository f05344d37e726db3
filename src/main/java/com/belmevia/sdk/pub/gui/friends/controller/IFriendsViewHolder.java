/*
 * Friend list view holder type; it adds nothing to the filter list view holder.
 */
package com.belmevia.sdk.pub.gui.friends.controller;

import com.belmevia.sdk.pub.gui.core.controller.IFilterListViewHolder;

public interface IFriendsViewHolder extends IFilterListViewHolder {
}
