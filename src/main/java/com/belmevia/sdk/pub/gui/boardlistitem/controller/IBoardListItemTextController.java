/*
 * Board row controller for text messages that adds only message sharing.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

public interface IBoardListItemTextController extends IBoardListItemBaseController<IBoardListItemTextViewHolder> {
	void onShareMessage();
}
