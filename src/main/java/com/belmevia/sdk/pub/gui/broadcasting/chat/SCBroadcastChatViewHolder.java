/*
 * Looks up the chat panel's four views once, in the constructor, through the view description. It
 * then hands the same references out through its getters.
 */
package com.belmevia.sdk.pub.gui.broadcasting.chat;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBroadcastChatViewHolder extends SCBaseViewHolder implements IBroadcastChatViewHolder {

	/**
	 * Each index is drawn from nextVdIndex during class initialization, in declaration order. The
	 * view description maps these indexes to views.
	 */
	public static final int VD_LIST = nextVdIndex();
	public static final int VD_EDIT_CONTAINER = nextVdIndex();
	public static final int VD_EDIT_MESSAGE = nextVdIndex();
	public static final int VD_BTN_SEND = nextVdIndex();;
	
	private View _btnSend;
	private EditText _editMessage;
	private RecyclerView _list;
	private View itemEditContainer;
	
	public SCBroadcastChatViewHolder(View v, SCViewDescription vd) {
		super(vd);
		_btnSend = vd.getView(v, VD_BTN_SEND);
		// The description must map these indexes to an EditText and a RecyclerView, or the casts
		// throw ClassCastException.
		_editMessage = (EditText)vd.getView(v, VD_EDIT_MESSAGE);
		_list = (RecyclerView)vd.getView(v, VD_LIST);
		// A null result is stored as is. The controller checks only the edit container for null.
		itemEditContainer = vd.getView(v, VD_EDIT_CONTAINER);
	}
	
	@Override
	public View getItemButtonSend() {
		return _btnSend;
	}

	@Override
	public EditText getItemEditMessage() {
		return _editMessage;
	}

	@Override
	public RecyclerView getItemList() {		
		return _list;
	}

		

	@Override
	public View getItemEditContainer() {
		return itemEditContainer;
	}
}
