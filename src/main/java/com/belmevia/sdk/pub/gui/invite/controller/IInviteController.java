/*
 * Declares the controller for an invitation form with email, first name, last name and message
 * fields and a submit button. It has one change hook per field, an input check, a submit step and
 * an SCInvitation setter to prefill the form.
 */
package com.belmevia.sdk.pub.gui.invite.controller;

import com.belmevia.sdk.pub.common.SCInvitation;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IInviteController extends IController<IInviteViewHolder> {
	boolean isInputValid();
	void onButtonSubmitClick(View anchor);
	void onEditEmailChanged(TextView view, Editable s);
	void onEditFirstnameChanged(TextView view, Editable s);
	void onEditLastnameChanged(TextView view, Editable s);
	void onEditMessageChanged(TextView view, Editable s);
	void submit();
	void setData(SCInvitation invitation);
}
