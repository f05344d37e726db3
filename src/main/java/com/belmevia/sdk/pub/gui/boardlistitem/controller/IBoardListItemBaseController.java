/*
 * Declares what a board event list row controller offers beyond a picture list item controller:
 * its row type, picture load callbacks, and user actions on the message. It also listens for the
 * row view being attached and detached.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.controller.IPictureListItemController;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

public interface IBoardListItemBaseController<V extends IBoardListItemBaseViewHolder> extends IPictureListItemController<SCBoardEventData, V>, View.OnAttachStateChangeListener {

    SCBoardListItemType getBoardListItemType();

    SCBitmapManager.IBitmapListener getRemoteUserPictureListener();

    SCBitmapManager.IBitmapUpdateVerifier getBitmapUpdateVerifier();

    void onHandleReadReport();

    void onDeleteMessage();

    void onForwardMessage();

    void onRecallMessage();

    void onShareMessage();

    void onCopyMessage();

    /**
     * The encrypt flag is passed on to the resend.
     */
    void onRetrySendMessage(boolean encrypt);

	int getMessageStatus();
}
