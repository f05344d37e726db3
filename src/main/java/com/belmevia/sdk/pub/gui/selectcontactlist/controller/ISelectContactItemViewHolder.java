/*
 * Row view holder for contact selection; adds nothing to the friend-selection row holder.
 */
package com.belmevia.sdk.pub.gui.selectcontactlist.controller;

import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemViewHolder;

public interface ISelectContactItemViewHolder extends ISelectFriendListItemViewHolder {
}
