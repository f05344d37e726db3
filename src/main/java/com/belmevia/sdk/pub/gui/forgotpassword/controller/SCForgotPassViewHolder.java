/*
 * Looks up the email field and the submit button once through the view description and hands them
 * to the controller.
 */
package com.belmevia.sdk.pub.gui.forgotpassword.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCForgotPassViewHolder extends SCBaseViewHolder implements IForgotPassViewHolder {

	/**
	 * nextVdIndex assigns the indices in declaration order, and the constructor asks the
	 * description for the view at each index.
	 */
	public static final int VD_EDIT_EMAIL = nextVdIndex();
	public static final int VD_BUTTON_SUBMIT  = nextVdIndex();
	
	private final TextView _editEmail;
	private final View _buttonSubmit;
	
	public SCForgotPassViewHolder(View parent, SCViewDescription vd) {
		super(vd);
		
		// The cast means the view described at this index must be a TextView.
		this._editEmail = (TextView)vd.getView(parent, VD_EDIT_EMAIL);
		this._buttonSubmit = vd.getView(parent, VD_BUTTON_SUBMIT);
	}


	@Override
	public View getItemButtonSubmit() {
		return _buttonSubmit;
	}


	@Override
	public TextView getItemEditEmail() {
		return _editEmail;
	}


}
