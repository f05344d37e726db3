/*
 * Views of the change password screen: the save button and edit fields for the old, new and
 * retyped password.
 */
package com.belmevia.sdk.pub.gui.changepassword.controller;

import android.view.View;
import android.widget.EditText;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IChangePassViewHolder extends IViewHolder {
	View getItemButtonSave();
	EditText getItemEditNewPassword();
	EditText getItemEditOldPassword();
	EditText getItemEditRetypePassword();
}
