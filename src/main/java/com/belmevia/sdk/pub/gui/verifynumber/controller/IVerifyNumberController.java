/*
 * Declares what the number-verification screen's controller handles: setting the number and SMS
 * target, showing the code input, and reacting to button clicks, focus changes and code edits.
 */
package com.belmevia.sdk.pub.gui.verifynumber.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IVerifyNumberController extends IController<IVerifyNumberViewHolder> {
	void 		setNumber(String number);
	void 		setNumberOfSMS(String number);
	void 		onShowPinCodeInput(boolean show);
	void 		onButtonCancelClick(View v);
	void 		onButtonPinCallClick(View v);
	void 		onButtonSubmitClick(View v);
	void 		onEditNumberFocusChanged(View v, boolean hasFocus);
	void		onEditPinCodeFocusChanged(View v, boolean hasFocus);
	void		onEditPinCodeTextChanged(CharSequence text, int start, int before, int count);

}
