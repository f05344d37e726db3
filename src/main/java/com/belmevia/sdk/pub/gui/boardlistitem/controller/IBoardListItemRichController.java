/*
 * Board row controller for rich messages. It keeps the rich message type, clears rich content,
 * copies or shares the message, handles action buttons and supplies a listener for preview
 * bitmaps.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

public interface IBoardListItemRichController extends IBoardListItemBaseController<IBoardListItemRichViewHolder> {
	void setRichMessageType(SCRichMessageType messageType);
	SCRichMessageType getRichMessageType();
	void clearRichContent();
	void onCopyMessage();
	void onShareMessage();
	void onButtonActionClick(View button);
	SCBitmapManager.IBitmapListener getPreviewImageListener();
}
