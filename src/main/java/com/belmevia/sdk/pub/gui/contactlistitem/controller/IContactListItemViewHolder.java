/*
 * Contact row views, the same set as a friend row's.
 */
package com.belmevia.sdk.pub.gui.contactlistitem.controller;

import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemViewHolder;

public interface IContactListItemViewHolder extends IFriendListItemViewHolder {
}
