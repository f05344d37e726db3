/*
 * Declares the controller for a call-forward screen, with a save button, a phone number field and
 * an on/off switch. An SCCallForward is the data it reads and writes.
 */
package com.belmevia.sdk.pub.gui.forward.controller;

import com.belmevia.sdk.pub.common.SCCallForward;
import android.text.Editable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IForwardController extends IController<IForwardViewHolder> {
	void onButtonSaveClick(View v);
	void onEditPhoneNumberChanged(TextView v, Editable text);
	void onSwitchOnOffChanged(CompoundButton v, boolean checked);
	SCCallForward getData();
	void setData(SCCallForward data);
}
