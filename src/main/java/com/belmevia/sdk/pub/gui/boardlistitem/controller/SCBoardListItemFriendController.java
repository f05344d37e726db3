/*
 * Controller for friend board items: it passes SCBoardListItemType.Friend and its arguments to
 * SCBoardListItemRichController and adds no behaviour of its own.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemFriendController extends SCBoardListItemRichController {

	public SCBoardListItemFriendController(View view, SCViewDescription viewDescription, SCBoardEventData data) {
		super(SCBoardListItemType.Friend, view, viewDescription, data);
	}

}
