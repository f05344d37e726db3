/*
 * Declares the login controller: editor action handlers for the username and password fields,
 * click handlers for login and forgot password, and a step that starts the main activity.
 */
package com.belmevia.sdk.pub.gui.login.controller;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface ILoginController extends IController<ILoginViewHolder> {
	boolean onPasswordEditAction(TextView v, int actionId, KeyEvent event);
	boolean onUsernameEditAction(TextView v, int actionId, KeyEvent event);
	void onButtonForgotPasswordClick(View v);
	void onButtonLoginClick(View v);
	void onStartMainActivity();
}
