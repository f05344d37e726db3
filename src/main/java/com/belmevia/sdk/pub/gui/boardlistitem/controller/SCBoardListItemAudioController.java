/*
 * Rich row controller that passes only the fixed Audio row type to its parent and adds no
 * behaviour of its own.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemAudioController extends SCBoardListItemRichController {

    public SCBoardListItemAudioController(View item, SCViewDescription vd, SCBoardEventData data) {
        super(SCBoardListItemType.Audio, item, vd, data);
    }
}
