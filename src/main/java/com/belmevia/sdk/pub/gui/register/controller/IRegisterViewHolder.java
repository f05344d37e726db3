/*
 * View accessors for the registration form: edit fields for first name, last name, email, password
 * and password retype, the country chooser text and the register button.
 */
package com.belmevia.sdk.pub.gui.register.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IRegisterViewHolder extends IViewHolder {
	EditText getItemEditFirstname();
	EditText getItemEditLastname();
	View getItemButtonRegister();
	TextView getItemChooseCountry();
	EditText getItemEditEmail();
	EditText getItemEditPassword();
	EditText getItemEditPasswordRetype();
}
