package com.belmevia.sdk.pub.gui.broadcasting.chat;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IController;

/**
 * Controller interface for the {@link SCBroadcastChatFragment}.
 */
public interface IBroadcastChatController extends IController<IBroadcastChatViewHolder> {
	
	/**
	 * Clicks on send message button
	 */
	public void onButtonSendClicked(View v);
	/**
	 * Returns the user id that sent messages are addressed to.
	 */
	public String getUserId();
}
