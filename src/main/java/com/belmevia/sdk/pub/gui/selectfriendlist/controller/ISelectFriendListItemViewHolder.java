/*
 * Friend list row holder with the compound button that toggles the row's checked state added.
 */
package com.belmevia.sdk.pub.gui.selectfriendlist.controller;

import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemViewHolder;
import android.widget.CompoundButton;

public interface ISelectFriendListItemViewHolder extends IFriendListItemViewHolder {
	CompoundButton getItemCheckBox();
}
