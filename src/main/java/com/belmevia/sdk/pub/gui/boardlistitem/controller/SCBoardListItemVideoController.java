package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * 
 * Implements the view logic of the list item view-group for a
 * board-event of type "Video". 
 */
public class SCBoardListItemVideoController extends SCBoardListItemRichController{

	/**
	 * Passes SCBoardListItemType.Video to the rich base controller; this class adds no behaviour
	 * of its own.
	 */
	public SCBoardListItemVideoController(final View view, final SCViewDescription viewDesc, final SCBoardEventData item) {
		super(SCBoardListItemType.Video, view, viewDesc, item);
	}


}
