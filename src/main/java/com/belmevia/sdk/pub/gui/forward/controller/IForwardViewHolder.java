/*
 * Exposes the forward screen's views: the save button, the editable phone number, a separate text
 * view for the normalized number, and the on/off switch.
 */
package com.belmevia.sdk.pub.gui.forward.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IForwardViewHolder extends IViewHolder {
	View getItemButtonSave();
	EditText getItemEditPhoneNumber();
	TextView getItemNormalizedPhoneNumber();
	CompoundButton getItemSwtichOnOff();
}
