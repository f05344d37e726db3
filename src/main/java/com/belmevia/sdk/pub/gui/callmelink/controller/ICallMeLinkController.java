/*
 * Controller contract for a call-me link screen: it holds the SCCallMeLink data and handles the
 * share button and the activate switch.
 */
package com.belmevia.sdk.pub.gui.callmelink.controller;

import com.belmevia.sdk.pub.common.SCCallMeLink;
import android.view.View;
import android.widget.CompoundButton;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface ICallMeLinkController extends IController<ICallMeLinkViewHolder> {
	void onButtonShareClicked(View view);
	void onSwitchActivateChanged(CompoundButton btn, final boolean checked);
	SCCallMeLink getData();
	void setData(SCCallMeLink data);
}
