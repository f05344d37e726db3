/*
 * Filterable list view holder for friend selection, with the submit button added.
 */
package com.belmevia.sdk.pub.gui.selectfriends.controller;

import android.widget.Button;

import com.belmevia.sdk.pub.gui.core.controller.IFilterListViewHolder;

public interface ISelectFriendsViewHolder extends IFilterListViewHolder {
	Button getItemButtonSubmit();
}
