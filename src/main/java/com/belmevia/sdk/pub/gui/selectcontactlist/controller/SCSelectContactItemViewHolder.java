/*
 * Row view holder for the contact-selection list; it reuses the friend-selection row holder
 * unchanged and only adds the contact-specific interface type.
 */
package com.belmevia.sdk.pub.gui.selectcontactlist.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.SCSelectFriendListItemViewHolder;

public class SCSelectContactItemViewHolder extends SCSelectFriendListItemViewHolder implements ISelectContactItemViewHolder {
	public SCSelectContactItemViewHolder(View view, SCViewDescription vd) {
		super(view, vd);
	}
}
