/*
 * Controller contract for changing the password. It reacts to edits of the old, new and retyped
 * fields, reports whether the input is valid, and saves on the save button.
 */
package com.belmevia.sdk.pub.gui.changepassword.controller;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IChangePassController extends IController<IChangePassViewHolder> {
	boolean isInputValid();
	void onButtonSaveClick(View v);
	void onEditNewPassChanged(TextView tv, Editable s);
	void onEditOldPassChanged(TextView tv, Editable s);
	void onEditRetypePassChanged(TextView tv, Editable s);
	void save();
}
