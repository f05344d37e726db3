/*
 * Gives the controller its two views: the submit button as a plain View and the email field as a
 * TextView.
 */
package com.belmevia.sdk.pub.gui.forgotpassword.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IForgotPassViewHolder extends IViewHolder {
	View getItemButtonSubmit();
	TextView getItemEditEmail();
}
