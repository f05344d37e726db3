/*
 * Board row controller for call entries that also acts as a user controller, with call, message
 * and video buttons and the row's user id.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IUserController;

public interface IBoardListItemCallController extends IBoardListItemBaseController<IBoardListItemCallViewHolder>, IUserController<IBoardListItemCallViewHolder> {
	String getUserid();
	void onButtonCallClick(View v);
	void onButtonMessageClick(View v);
	void onButtonVideoClick(View v);
}
