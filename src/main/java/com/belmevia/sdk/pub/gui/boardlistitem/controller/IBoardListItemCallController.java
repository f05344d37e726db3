package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

public interface IBoardListItemCallController extends IBoardListItemBaseController<IBoardListItemCallViewHolder> {
	String getUserid();
	void onButtonCallClick(View v);
	void onButtonMessageClick(View v);
	void onButtonVideoClick(View v);
}
