/*
 * Controller for image board items: it passes SCBoardListItemType.Image and its arguments to
 * SCBoardListItemRichController and adds no behaviour of its own.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemImageController extends SCBoardListItemRichController {

	public SCBoardListItemImageController(View itemView,
			SCViewDescription viewDescription, SCBoardEventData data) {
		super(SCBoardListItemType.Image, itemView, viewDescription, data);
	}


}
