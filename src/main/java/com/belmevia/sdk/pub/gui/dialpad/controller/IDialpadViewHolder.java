/*
 * View holder contract for the dial pad. It gives controllers the number entry field, the digit
 * and function buttons, three info texts and a flag image to bind.
 */
package com.belmevia.sdk.pub.gui.dialpad.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IDialpadViewHolder extends IViewHolder {
	EditText getItemEditNumber();
	View getItemButtonNumber(int num);
	View getItemButtonAddSign();
	View getItemButtonHashSign();	
	View getItemButtonDelete();	
	View getItemButtonContacts();	
	View getItemButtonSMS();
	View getItemButtonAssist();
	View getItemButtonCall();
	View getItemButtonBrowseAreas();
	
	TextView getItemTextCredits();
	TextView getItemTextNumberInfo();
	TextView getItemTextPriceInfo();
	ImageView getItemImageFlag();
}
