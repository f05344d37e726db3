/*
 * Extends friend selection with one step that creates a group from an array of chosen member
 * strings.
 */
package com.belmevia.sdk.pub.gui.addgroup.controller;

import com.belmevia.sdk.pub.gui.selectfriends.controller.ISelectFriendsController;

public interface IAddGroupController extends ISelectFriendsController {
	void onCreateGroup(final String[] members);
}
