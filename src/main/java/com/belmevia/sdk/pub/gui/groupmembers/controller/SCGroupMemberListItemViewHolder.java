/*
 * Concrete group member row view holder. It leaves all view lookup to the friend row view holder
 * and only adds the group member type.
 */
package com.belmevia.sdk.pub.gui.groupmembers.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.SCFriendListItemViewHolder;

public class SCGroupMemberListItemViewHolder extends SCFriendListItemViewHolder implements IGroupMemberListItemViewHolder {
	public SCGroupMemberListItemViewHolder(View view, SCViewDescription vd) {
		super(view, vd);
	}
}
