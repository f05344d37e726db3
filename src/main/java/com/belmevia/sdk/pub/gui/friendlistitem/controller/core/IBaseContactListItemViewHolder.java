/*
 * Row view holder contract that adds the user-name and online-status text views to the picture and
 * list-item holder interfaces.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller.core;

import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IListItemViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;

public interface IBaseContactListItemViewHolder extends IPictureViewHolder, IListItemViewHolder {

	TextView getItemUserNameView();
	
	TextView getItemOnlineStatus();
}
