/*
 * Exposes the four views a custom-status controller binds: the clear button, the request button,
 * the predefined-status list and the status text.
 */
package com.belmevia.sdk.pub.gui.customstatus.controller;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface ICustomStatusViewHolder extends IViewHolder {
	public View getItemButtonClear();
	public View getItemButtonRequestStatus();
	public ListView getItemListPredefined();
	public TextView getItemTextStatus();
}
