/*
 * Finds and holds the seven widgets of the registration form, looking each up through the view
 * description by a fixed index. The controller reaches them only through the IRegisterViewHolder
 * getters.
 */
package com.belmevia.sdk.pub.gui.register.controller;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCRegisterViewHolder extends SCBaseViewHolder implements IRegisterViewHolder{

	
	/**
	 * Static initializers run top to bottom, so each constant takes the next nextVdIndex value in
	 * declaration order, and reordering the lines changes the indices.
	 */
	public static final int 	VD_EDIT_EMAIL 				= nextVdIndex();
	public static final int 	VD_EDIT_FIRST_NAME 			= nextVdIndex();
	public static final int 	VD_EDIT_LAST_NAME			= nextVdIndex();
	public static final int 	VD_CHOOSE_COUNTRY			= nextVdIndex();
	public static final int 	VD_EDIT_PASSWORD			= nextVdIndex();
	public static final int 	VD_EDIT_PASSWORD_RETYPE		= nextVdIndex();
	public static final int		VD_BUTTON_REGISTER			= nextVdIndex();
	
	private final EditText	_editEmail;
	private final EditText	_editFirstname;
	private final EditText	_editLastName;
	private final EditText	_editPassword;
	private final EditText	_editPasswordRetype;
	private final TextView	_chooseCountry;
	private final Button	_buttonRegister;

	
	/**
	 * Each view is found under root by its index and cast to the expected widget type; a view
	 * description that maps an index to another type makes the cast throw ClassCastException here.
	 */
	public SCRegisterViewHolder(View root, SCViewDescription vd){
		super(vd);
		_editEmail				= (EditText)vd.getView(root, VD_EDIT_EMAIL);
		_editFirstname			= (EditText)vd.getView(root, VD_EDIT_FIRST_NAME);
		_editLastName			= (EditText)vd.getView(root, VD_EDIT_LAST_NAME);
		_editPassword			= (EditText)vd.getView(root, VD_EDIT_PASSWORD);
		_editPasswordRetype		= (EditText)vd.getView(root, VD_EDIT_PASSWORD_RETYPE);
		_chooseCountry			= (TextView)vd.getView(root, VD_CHOOSE_COUNTRY);
		_buttonRegister			= (Button)vd.getView(root, VD_BUTTON_REGISTER);
		
	}

	@Override
	public EditText getItemEditFirstname() {
		return _editFirstname;
	}
	@Override
	public EditText getItemEditLastname() {
		return _editLastName;
	}
	@Override
	public View getItemButtonRegister() {
		return _buttonRegister;
	}
	@Override
	public TextView getItemChooseCountry() {
		return _chooseCountry;
	}
	@Override
	public EditText getItemEditEmail() {
		return _editEmail;
	}
	@Override
	public EditText getItemEditPassword() {
		return _editPassword;
	}
	@Override
	public EditText getItemEditPasswordRetype() {
		return _editPasswordRetype;
	}

}
