package com.belmevia.sdk.pub.gui.broadcasting.chat;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

/**
 * ViewHolder interface. Acts as an proxy for the UI
 * for the {@link SCBroadcastChatFragment}.
 */
public interface IBroadcastChatViewHolder extends IViewHolder {
	/**
	 * Returns the button for sending message
	 */
	public View getItemButtonSend();
	/**
	 * Returns the view for editing a message
	 */
	public EditText getItemEditMessage();
	/**
	 * Returns the container for the edit UI 
	 */
	public View getItemEditContainer();
	
	/**
	 * Returns the list for showing the chat
	 */
	public RecyclerView getItemList();
}
