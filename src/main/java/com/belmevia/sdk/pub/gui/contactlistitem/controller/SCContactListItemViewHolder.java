package com.belmevia.sdk.pub.gui.contactlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.SCFriendListItemViewHolder;

/**
 * A contact row binds the same views as a friend row.
 */
public class SCContactListItemViewHolder extends SCFriendListItemViewHolder implements IContactListItemViewHolder {
	public SCContactListItemViewHolder(View view, SCViewDescription vd) {
		super(view, vd);
	}
}
