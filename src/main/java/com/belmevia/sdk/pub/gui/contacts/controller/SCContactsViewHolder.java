/*
 * Adds a submit button to the base filter-list view holder. The button is resolved from the view
 * description at VD_BUTTON_SUBMIT when the holder is built.
 */
package com.belmevia.sdk.pub.gui.contacts.controller;

import android.view.View;
import android.widget.Button;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseFilterListViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCContactsViewHolder extends SCBaseFilterListViewHolder
				implements IContactsViewHolder{

	/**
	 * The index is taken from SCBaseViewHolder.nextVdIndex once, when the class is initialised.
	 */
	public static final int VD_BUTTON_SUBMIT = SCBaseViewHolder.nextVdIndex();
	private final Button _buttonSubmit;


	public SCContactsViewHolder(View view, SCViewDescription vd) {
		super(view, vd);
		_buttonSubmit = (Button)vd.getView(view, VD_BUTTON_SUBMIT);
	}

	@Override
	public Button getItemButtonSubmit() {
		return _buttonSubmit;
	}

}
