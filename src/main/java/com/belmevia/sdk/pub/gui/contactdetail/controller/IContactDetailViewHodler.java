/*
 * Contact detail views on top of a picture: call, video call, message, invite, save and add-number
 * buttons, an add-number section, a favorite icon, profile and extra number tables, and name,
 * email and online status texts.
 */
package com.belmevia.sdk.pub.gui.contactdetail.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;

public interface IContactDetailViewHodler extends IPictureViewHolder {
	View getItemButtonAddNumber();
	View getItemButtonCall();
	View getItemButtonInvite();
	View getItemButtonMessage();
	View getItemButtonSave();
	View getItemButtonVideoCall();
	ImageView getItemIconFavorite();
	View getItemSectionAddNumber();
	TableLayout getItemTableExtraNumbers();
	TableLayout getItemTableProfileNumbers();
	TextView getItemTextEmail();
	TextView getItemTextOnlineStatus();
	TextView getItemTextUserName();
}
