/*
 * Contract for a selectable contact row controller: selection queries, a checkbox change callback
 * and a transfer-action mode getter and setter, on top of the base contact list item controller.
 */
package com.belmevia.sdk.pub.gui.selectcontactlist.controller;

import android.widget.CompoundButton;

import com.belmevia.sdk.upload.mode.TransferAction;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.IBaseContactListItemController;

public interface ISelectContactItemController extends IBaseContactListItemController<ISelectContactItemViewHolder> {

	boolean isSelectable();
	boolean isSelected();

	void onCheckedChanged(CompoundButton buttonView, boolean isChecked);

	TransferAction getModus();

	void setModus(TransferAction modus);

}
