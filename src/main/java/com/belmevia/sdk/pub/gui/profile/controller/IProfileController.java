/*
 * Declares the profile controller, a picture controller with one click handler per profile button.
 * It also has a save step whose flag chooses whether to finish after success, a success callback
 * and the SCProfile it shows.
 */
package com.belmevia.sdk.pub.gui.profile.controller;

import com.belmevia.sdk.pub.common.SCProfile;
import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IPictureController;

public interface IProfileController extends IPictureController<IProfileViewHolder> {
	void onButtonCallForwardClick(View v);
	void onButtonCallMeLinkClick(View v);
	void onButtonChangePasswordClick(View v);
	void onButtonManageDIDClick(View v);
	void onButtonOwnNumberClick(View v);
	void onButtonCreditClick(View v);
	void onButtonConfirmEmailClick(View v);
	void onButtonSaveClick(View v);
	void onSaveSuccessful();
	void save(boolean finishOnSuccess);
	SCProfile getData();
}
