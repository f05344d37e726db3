/*
 * Contract for the registration screen's controller, bound to IRegisterViewHolder. It has click
 * and text-change handlers for the form fields, a validation hook with valid and invalid outcomes,
 * and success and failure outcomes for register(). It also gives access to the SCRegistrationData
 * it edits and takes an IRegisterDecorator.
 */
package com.belmevia.sdk.pub.gui.register.controller;

import com.belmevia.sdk.pub.gui.register.decorator.IRegisterDecorator;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IRegisterController extends IController<IRegisterViewHolder> {
	void onInputValid();
	void onInputInvalid();
	void onRegisterSuccess();
	void onRegisterFailed(int code);
	boolean onValidateInput();
	void onButtonRegisterClicked(View v);
	void onChooseCountryClicked(View v);
	void onEditFirstnameChanged(TextView v, Editable s);
	void onEditLastnameChanged(TextView v,Editable s);
	void onEditEmailChanged(TextView v,Editable s);
	void onEditPasswordChanged(TextView v,Editable s);
	void onEditPasswordRetypeChanged(TextView v, Editable s);
	SCRegistrationData getData();
	void setData(SCRegistrationData data);
	void setDecorator(IRegisterDecorator decorator);
	void register();
}
