/*
 * Profile view holder, built on the base picture views. It holds buttons for call forward, call-me
 * link, password change, email confirmation, credit, DID management, own number and save. It also
 * has editable fields for first and last name and four phone numbers, the email text, an
 * unconfirmed-email text and a picture overlay image.
 */
package com.belmevia.sdk.pub.gui.profile.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;

public interface IProfileViewHolder extends IPictureViewHolder {
	View getItemButtonCallForward();
	View getItemButtonCallmeLink();
	View getItemButtonChangePassword();
	View getItemButtonConfirmEmail();
	View getItemButtonCredit();
	View getItemButtonManageDID();
	View getItemButtonOwnNumber();
	View getItemButtonSave();
	EditText getItemEditFirstName();
	EditText getItemEditLastName();
	EditText getItemEditPhoneHome();
	EditText getItemEditPhoneMobile();
	EditText getItemEditPhoneOther();
	EditText getItemEditPhoneWork();
	TextView getItemEmailUnconfirmed();
	ImageView getItemPictuerOverlay();
	TextView getItemTextEmail();
}
