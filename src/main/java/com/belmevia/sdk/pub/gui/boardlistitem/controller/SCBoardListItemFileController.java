/*
 * Controller for file board items: it passes SCBoardListItemType.File and its arguments to
 * SCBoardListItemRichController and adds no behaviour of its own.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemFileController extends SCBoardListItemRichController {

	public SCBoardListItemFileController(View itemView,
			SCViewDescription viewDescription, SCBoardEventData data) {
		super(SCBoardListItemType.File, itemView, viewDescription, data);
	}


}
