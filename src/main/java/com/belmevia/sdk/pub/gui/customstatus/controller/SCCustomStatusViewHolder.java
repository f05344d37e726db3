/*
 * Looks up the four custom-status views once, at construction, through an SCViewDescription and
 * hands them out through the ICustomStatusViewHolder getters. Each view is found by a slot index
 * from nextVdIndex, so the description configured for these slots decides which actual views are
 * used.
 */
package com.belmevia.sdk.pub.gui.customstatus.controller;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCCustomStatusViewHolder extends SCBaseViewHolder implements ICustomStatusViewHolder {

	/**
	 * Slot indices are assigned during class initialisation in declaration order; descriptions
	 * must refer to these constants, not to fixed numbers.
	 */
	public final static int VD_TEXT_STATUS = nextVdIndex();
	public final static int VD_LIST_PREDEFINED = nextVdIndex();
	public final static int VD_BUTTON_REQUEST_STATUS = nextVdIndex();
	public final static int VD_BUTTON_CLEAR = nextVdIndex();

	
	private TextView 		_textStatus;
	private ListView 		_listPredefined;
	private View _btnRequestStatus;
	private View _btnClear;
	
	public SCCustomStatusViewHolder(View itemView, SCViewDescription viewDescription) {
		super(viewDescription);

		_textStatus = (TextView) viewDescription.getView(itemView, VD_TEXT_STATUS);
		_listPredefined = (ListView) viewDescription.getView(itemView, VD_LIST_PREDEFINED);
		_btnRequestStatus = viewDescription.getView(itemView, VD_BUTTON_REQUEST_STATUS);
		_btnClear = viewDescription.getView(itemView, VD_BUTTON_CLEAR);
		
	}
	
	@Override
	public View getItemButtonClear() {
		return _btnClear;
	}

	@Override
	public View getItemButtonRequestStatus() {
		return _btnRequestStatus;
	}

	@Override
	public ListView getItemListPredefined() {
		return _listPredefined;
	}
	@Override
	public TextView getItemTextStatus() {
		return _textStatus;
	}
	
	

}
