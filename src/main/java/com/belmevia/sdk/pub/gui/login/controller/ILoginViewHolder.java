/*
 * Login view holder: the entered username and password as strings, the fields and buttons as
 * views, and the remember-password state with its setter.
 */
package com.belmevia.sdk.pub.gui.login.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface ILoginViewHolder extends IViewHolder {
	String getPassword();
	String getUsername();
	View getItemButtonForgotPassword();
	View getItemButtonLogin();
	View getItemCheckRememberPassword();
	View getItemEditPassword();
	View getItemEditUsername();
	boolean isRememberPasswordEnabled();
	void setRememberPassword(boolean enable);
}
