/*
 * Holds the views of the group-detail layout, looked up once from an item root through a view
 * description. Each VD_ constant is a slot index. The constructor asks the description for the
 * view at each slot and stores it in a public field, and the interface getters return those fields
 * as they are.
 */
package com.belmevia.sdk.pub.gui.groupdetail.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCGroupDetailViewHolder extends SCBasePictureViewHolder implements IGroupDetailViewHolder {
	//////////////////////////////////////////////////////
	// Static 
	//////////////////////////////////////////////////////
	public static final int VD_EDIT_GROUP_NAME 	= SCBaseViewHolder.nextVdIndex();
	/**
	 * Each index is assigned by SCBaseViewHolder.nextVdIndex() when the class initializes, in
	 * declaration order, so moving these lines changes which index each view gets.
	 */
	public static final int VD_TEXT_MODERATOR 	= SCBaseViewHolder.nextVdIndex();
	public static final int VD_TEXT_ONLINE_STATUS 		= SCBaseViewHolder.nextVdIndex();
	public static final int VD_BUTTON_EDIT 		= SCBaseViewHolder.nextVdIndex();
	public static final int VD_BUTTON_VIDEO_CALL	= SCBaseViewHolder.nextVdIndex();
	public static final int VD_BUTTON_CALL 		= SCBaseViewHolder.nextVdIndex();
	public static final int VD_BUTTON_MESSAGE 	= SCBaseViewHolder.nextVdIndex();
	public static final int VD_LIST_MEMBERS 	= SCBaseViewHolder.nextVdIndex();	
	public static final int VD_CHECKBOX_SECURE 	= SCBaseViewHolder.nextVdIndex();

	//////////////////////////////////////////////////////
	// Member 
	//////////////////////////////////////////////////////
	public EditText _editGroupName;
	public TextView _textOnlineStatus;
	public TextView _textModerator;
	public View 	 _buttonVideoCall;
	public View 	 _buttonCall;
	public View 	 _buttonMessage;
	public View 	 _buttonEdit;
	public CompoundButton _cbSecure;
	public ListView _listMembers;

	public SCGroupDetailViewHolder(View itemRoot, SCViewDescription vd) {
		super(itemRoot, vd);
		// Each lookup casts to the expected widget type, so a description that maps one of these
		// indices to a different kind of widget makes the constructor throw ClassCastException.
		// The button slots are kept as plain View and are not cast.
		_editGroupName 	= (EditText)vd.getView(itemRoot, VD_EDIT_GROUP_NAME);
		_textOnlineStatus 	    = (TextView)vd.getView(itemRoot, VD_TEXT_ONLINE_STATUS);
		_textModerator 	  	= (TextView)vd.getView(itemRoot, VD_TEXT_MODERATOR);
		_buttonVideoCall 	= vd.getView(itemRoot, VD_BUTTON_VIDEO_CALL);
		_buttonCall 		= vd.getView(itemRoot, VD_BUTTON_CALL);
		_buttonMessage 		= vd.getView(itemRoot, VD_BUTTON_MESSAGE);
		_buttonEdit 		= vd.getView(itemRoot, VD_BUTTON_EDIT);
		_listMembers 		= (ListView)vd.getView(itemRoot, VD_LIST_MEMBERS);
		_cbSecure			= (CompoundButton)vd.getView(itemRoot, VD_CHECKBOX_SECURE);
	}

	/**
	 * The getters return whatever the public fields hold, so a field reassigned after construction
	 * is what the decorator then sees.
	 */
	@Override
	public View getItemButtonCall() {
		return _buttonCall;
	}

	@Override
	public View getItemButtonEdit() {
		return _buttonEdit;
	}

	@Override
	public View getItemButtonMessage() {
		return _buttonMessage;
	}
	@Override
	public View getItemButtonVideoCall() {
		return _buttonVideoCall;
	}

	@Override
	public CompoundButton getItemCheckboxSecure() {
		return _cbSecure;
	}

	@Override
	public EditText getItemEditGroupName() {
		return _editGroupName;
	}

	@Override
	public ListView getItemListMembers() {
		return _listMembers;
	}

	@Override
	public TextView getItemTextModerator() {
		return _textModerator;
	}

	@Override
	public TextView getItemTextOnlineStatus() {
		return _textOnlineStatus;
	}
}
