package com.belmevia.sdk.pub.gui.groupdetail.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;

/**
 * View holder for the group detail layout. A getter may return null when the layout has no such
 * view. The decorator checks the picture, group name and online status views before using them.
 */
public interface IGroupDetailViewHolder extends IPictureViewHolder {
	/**
	 * Get the TextView showing the online status.
	 * @return
	 */
	public TextView getItemTextOnlineStatus();
	
	/**
	 * Get the TextView showing the moderator.
	 * @return
	 */
	public TextView getItemTextModerator();
	
	/**
	 * Get the EditText for the group name.
	 * @return
	 */
	public EditText getItemEditGroupName();
	
	/**
	 * Get the edit button.
	 * @return
	 */
	public View getItemButtonEdit();
	
	/**
	 * Get the video call button.
	 * @return
	 */
	public View getItemButtonVideoCall();
	
	/**
	 * Get the audio call button.
	 * @return
	 */
	public View getItemButtonCall(); 

	
	/**
	 * Get the message button.
	 * @return
	 */
	public View getItemButtonMessage();
	
	/**
	 * Get the body item with all members.
	 * @return
	 */
	public ListView getItemListMembers();
	
	/**
	 * Get the checkbox that indicates whether messages will be
	 * sent end-to-end-encrypted.
	 * 
	 * @return
	 */
	CompoundButton getItemCheckboxSecure();
}
