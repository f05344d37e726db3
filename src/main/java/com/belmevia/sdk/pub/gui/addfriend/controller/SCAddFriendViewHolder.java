/*
 * Holds the two views of the add-friend screen, looked up once in the constructor from the view
 * description by index, and hands them to the controller.
 */
package com.belmevia.sdk.pub.gui.addfriend.controller;

import android.view.View;
import android.widget.EditText;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCAddFriendViewHolder extends SCBaseViewHolder implements IAddFriendViewHolder {
	/**
	 * Indices come from the base class's nextVdIndex at class initialization, and the view
	 * description maps each index to a view.
	 */
	public static final int VD_EDIT_FRIEND= nextVdIndex();
	public static final int VD_BUTTON_SUBMIT= nextVdIndex();

	private final EditText _editFriend;
	private final View _buttonSubmit;

	public SCAddFriendViewHolder(View v, SCViewDescription vd) {
		super(vd);

		// The cast needs the view mapped to VD_EDIT_FRIEND to be an EditText; a view of another
		// type throws ClassCastException.
		_editFriend = (EditText)vd.getView(v, VD_EDIT_FRIEND);
		_buttonSubmit = vd.getView(v, VD_BUTTON_SUBMIT);
	}

	@Override
	public View getItemButtonSubmit() {
		return _buttonSubmit;
	}

	@Override
	public EditText getItemEditFriend() {
		return _editFriend;
	}
}
