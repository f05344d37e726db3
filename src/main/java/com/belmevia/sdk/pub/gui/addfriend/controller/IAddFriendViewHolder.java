/*
 * Gives the add-friend controller its submit button and the text field where the friend is
 * entered.
 */
package com.belmevia.sdk.pub.gui.addfriend.controller;

import android.view.View;
import android.widget.EditText;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IAddFriendViewHolder extends IViewHolder {
	View getItemButtonSubmit();
	EditText getItemEditFriend();
}
