/*
 * Controller contract for the add-friend screen, bound to an IAddFriendViewHolder. It handles the
 * submit click, editor actions on the friend field, where the boolean reports whether the action
 * was consumed, and text changes.
 */
package com.belmevia.sdk.pub.gui.addfriend.controller;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IAddFriendController extends IController<IAddFriendViewHolder> {
	void onButtonSubmitClick(View v);
	boolean onEditFriendAction(TextView v, int actionId, KeyEvent event);
	void onEditFriendChanged(View v, Editable s);
}
