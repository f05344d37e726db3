package com.belmevia.sdk.pub.gui.groupdetail.controller;

import android.view.View;
import android.widget.CompoundButton;

import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.gui.core.controller.IPictureController;
import com.belmevia.sdk.pub.gui.core.controller.IUserController;

/**
 * Controller for one group's detail view. The decorator skips its work while getData() is null.
 * isModerator() decides whether the edit button shows and whether the picture is clickable.
 * isEditing() picks the edit button icon and decides whether the group name can be edited.
 */
public interface IGroupDetailController extends IPictureController<IGroupDetailViewHolder>, 
												IUserController<IGroupDetailViewHolder> {
	/**
	 * Get the associated SCFriendGroup data.
	 * 
	 * @return
	 */
	SCFriendGroup getData();
	
	/**
	 * Set the associated SCFriendGroup data.
	 * 
	 * @param data
	 */
	void setData(SCFriendGroup data);
	
	/**
	 * Refresh the user's picture using the picture decorator.
	 */
	void refreshUserPicture();
	
	/**
	 * Refresh the user's picture using the picture decorator.
	 *
	 *@param download True if images should be downloaded, if they are 
	 *not cached yet.
	 */
	void refreshUserPicture(boolean download);
	
	/**
	 * Get whether the controller is used as moderator.
	 * 
	 * @return
	 */
	boolean isModerator();
	
	/**
	 * Get whether the controller is in edit mode.
	 * 
	 * @return
	 */
	boolean isEditing();
	
	/**
	 * Set whether edit mode is enabled.
	 * 
	 * @param editing
	 */
	void setEditing(boolean editing);
	
	/**
	 * Get whether secure messaging is enabled.
	 * 
	 * @return
	 */
	boolean isSecureMessage();
	
	
	/**
	 * Enable or disable secure messaging.
	 * 
	 * @param enabled
	 */
	void enableSecureMessage(boolean enabled);
	
	/**
	 * Called before the edit button is clicked.
	 * 
	 * @param v
	 */
	void onButtonEditClick(View v);
	
	/**
	 * Called before the video call button is clicked.
	 * 
	 * @param v
	 */
	void onButtonVideoCallClick(View v);

	/**
	 * Called before the audio call button is clicked.
	 * 
	 * @param v
	 */
	void onButtonCallClick(View v);

	/**
	 * Called before the message button is clicked.
	 * 
	 * @param v
	 */
	void onButtonMessageClick(View v);
	
	/**
	 * Save the data and dismiss editing.
	 */
	void save();
	
	/**
	 * Called before the secure lock checkbox is changed.
	 * 
	 * @param buttonView
	 */
	void onCheckedChangedSecure(CompoundButton buttonView);
	
	/**
	 * Called before the group name edit text focus is changed.
	 * @param v
	 */
	void onEditGroupNameFocusChange(View v);
	
	/**
	 * Called before the edit text's text is changed.
	 * @param s
	 * @param start
	 * @param before
	 * @param count
	 */
	void onEditGroupNameTextChanged(CharSequence s, int start, int before, int count);
}
