/*
 * Declares the controller for a screen with an email field and a submit button, typed to
 * IForgotPassViewHolder. It covers an input check, the submit step and the email string it holds.
 */
package com.belmevia.sdk.pub.gui.forgotpassword.controller;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IForgotPassController extends IController<IForgotPassViewHolder> {
	boolean isInputValid();
	void onButtonSubmitClick(View v);
	/**
	 * The parameters match an editor action listener: the field, the action id and the key event.
	 */
	boolean onEditEmailAction(TextView v, int id, KeyEvent event);
	void onEditEmailChanged(TextView v, Editable s);
	void submit();
	String getData();
	void setData(String data);
}
