/*
 * Creates board row controllers. The row type, the inflated view, its view description and the
 * event data are passed to create, which returns a controller typed to a base view holder.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public interface IBoardListItemControllerFactory extends IListItemControllerFactory<SCBoardEventData, IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder>> {

    @Override
    SCActivityResultDispatcher getResultDispatcher();

    /**
     * The type argument chooses which controller class the implementation builds for the given
     * view and data.
     */
    IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder> create(SCBoardListItemType type, View view, SCViewDescription vd, SCBoardEventData data);
}
