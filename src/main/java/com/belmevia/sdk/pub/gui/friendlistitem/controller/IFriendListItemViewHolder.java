/*
 * Extends the contact list row holder with access to the details button, the favorite icon and the
 * secure indicator view.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller;

import android.view.View;
import android.widget.ImageView;

import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.IBaseContactListItemViewHolder;

public interface IFriendListItemViewHolder extends IBaseContactListItemViewHolder {
	View getItemButtonDetails();
	ImageView getItemFavoriteIcon();
	View getItemSecureIcon();
}
