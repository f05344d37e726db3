/*
 * Controller of a dial pad: it handles the digit, sign, delete, call, SMS, area browsing, number
 * info and two extra buttons, and reacts to number edits. It can also set a number and return it
 * raw or in E.164 form.
 */
package com.belmevia.sdk.pub.gui.dialpad.controller;

import android.text.Editable;
import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IDialpadController extends IController<IDialpadViewHolder> {
	String getE164Number();
	String getRawNumber();
	void onAddSignClick(View v);
	void onBrowseAreas(View v);
	void onCallClick(View v);
	void onDeleteClick(View v);
	void onDeleteLongClick(View v);
	void onExtraButton1Click(View v);
	void onExtraButton2Click(View v);
	void onNumberChanged(Editable s);
	void onNumberClick(View v, int index);
	void onNumberInfoClick(View v);
	void onSmsClick(View v);
	void setNumber(String number);
	boolean pickNumber();
}
