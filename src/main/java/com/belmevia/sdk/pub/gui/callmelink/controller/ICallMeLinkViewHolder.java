/*
 * Views of the call-me link screen: a share button, an activate switch and the link text.
 */
package com.belmevia.sdk.pub.gui.callmelink.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface ICallMeLinkViewHolder extends IViewHolder {
	View getItemButtonShare();
	CompoundButton getItemSwitchActivate();
	TextView getItemTextCallMeLink();
}
