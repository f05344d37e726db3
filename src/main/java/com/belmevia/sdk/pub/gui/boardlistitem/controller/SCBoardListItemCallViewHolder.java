/*
 * Looks up the call, video and message buttons of a board call item through an SCViewDescription
 * and exposes them to SCBoardListItemCallController. Each button's slot is a description index
 * that SCBaseViewHolder.nextVdIndex() hands out once, when the class is initialised.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemCallViewHolder extends SCBoardListItemBaseViewHolder implements IBoardListItemCallViewHolder{
	
	public View _buttonCall, _buttonVideo, _buttonMessage;
	
	public static int VD_BUTTON_CALL = SCBaseViewHolder.nextVdIndex();
	public static int VD_BUTTON_VIDEO = SCBaseViewHolder.nextVdIndex();
	public static int VD_BUTTON_MESSAGE = SCBaseViewHolder.nextVdIndex();

	public SCBoardListItemCallViewHolder(View mainView,
			SCViewDescription viewDescription) {
		super(mainView, viewDescription);
		// Results are stored as returned; a button the layout lacks stays null, which the
		// controller's bind methods check for.
		_buttonCall = viewDescription.getView(mainView, VD_BUTTON_CALL);
		_buttonVideo = viewDescription.getView(mainView, VD_BUTTON_VIDEO);
		_buttonMessage = viewDescription.getView(mainView, VD_BUTTON_MESSAGE);
	}
	
	public SCBoardListItemCallViewHolder(View mainView, int[]...indexes) {
		this(mainView, new SCViewDescription(indexes));
	}

	@Override
	public View getButtonCall() {
		return _buttonCall;
	}

	@Override
	public View getButtonMessage() {
		return _buttonMessage;
	}

	@Override
	public View getButtonVideo() {
		return _buttonVideo;
	}

}
