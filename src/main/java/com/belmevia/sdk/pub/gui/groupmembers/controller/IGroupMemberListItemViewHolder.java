/*
 * Group member row view holder; it has the same views as a friend row.
 */
package com.belmevia.sdk.pub.gui.groupmembers.controller;

import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemViewHolder;

public interface IGroupMemberListItemViewHolder extends IFriendListItemViewHolder {
}
