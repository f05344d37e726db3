/*
 * Exposes the invitation form's views: the submit button and four text fields for email, first
 * name, last name and message.
 */
package com.belmevia.sdk.pub.gui.invite.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IInviteViewHolder extends IViewHolder {
	View getItemButtonSubmit();
	TextView getItemEditEmail();
	TextView getItemEditFirstname();
	TextView getItemEditLastname();
	TextView getItemEditMessage();
}
