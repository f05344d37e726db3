/*
 * Contract for a custom-status controller: button and list callbacks, a blocking onSubmitStatus
 * that does the profile update, and submit, which dispatches it.
 */
package com.belmevia.sdk.pub.gui.customstatus.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface ICustomStatusController extends IController<ICustomStatusViewHolder> {
	public void onButtonClearClicked(View view);
	public void onButtonRequestStatusClicked(View view);
	public void onPredefinedSelected(String status);
	public void onStatusChanged(String status);
	public boolean onSubmitStatus(String status);
	public void submit(String status);

}
