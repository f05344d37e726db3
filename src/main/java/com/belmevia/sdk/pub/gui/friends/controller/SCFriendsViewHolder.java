/*
 * Concrete friend list view holder; the base filter list view holder does all view lookup from the
 * view and its description.
 */
package com.belmevia.sdk.pub.gui.friends.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFilterListViewHolder;

public class SCFriendsViewHolder extends SCBaseFilterListViewHolder implements IFriendsViewHolder {
	public SCFriendsViewHolder(View view, SCViewDescription vd) {
		super(view, vd);
	}
}
