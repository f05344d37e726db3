/*
 * Declares what a contact detail screen controller must handle. It covers the call, video,
 * message, invite, add-number, save and favorite actions, and the per-number delete, call, SMS and
 * text-change events. It also gives access to the contact and its optional extra record, and
 * switches edit mode. The user and picture controller contracts it extends are bound to the same
 * IContactDetailViewHodler type.
 */
package com.belmevia.sdk.pub.gui.contactdetail.controller;

import android.view.View;

import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCFriendExtraData;
import com.belmevia.sdk.pub.gui.core.controller.IPictureController;
import com.belmevia.sdk.pub.gui.core.controller.IUserController;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;

public interface IContactDetailController extends IUserController<IContactDetailViewHodler>
													     , IPictureController<IContactDetailViewHodler> {
	
	public void onButtonCallClick(View sender);
	
	public void onButtonVideoCallClick(View sender);

	public void onButtonMessageClick(View sender);
	
	public void onButtonInviteClick(View sender);
	
	public void onButtonAddNumberClick(View sender);

	public void onButtonSaveClick(View sender);
	
	public void onSectionAddNumberClick(View sender);

	public void onNumberDeleteClicked(View sender, SCPhoneNumberType type);

	public void onNumberCallClicked(View sender, SCPhoneNumberType type, String number);

	public void onNumberSmsClicked(View sender, SCPhoneNumberType type, String number);

	public void onNumberTextChanged(View sender, SCPhoneNumberType type, CharSequence s);

	SCFriendData getData();

	SCFriendExtraData getExtraData();

	void setData(SCFriendData data);
	
	public SCChoiceDialog onCreateAddNumberDialog();
	
    /**
     * In the implementation below, this returns true only when a new extra record was created, and
     * false when no contact is set or a record already exists.
     */
    public boolean onCreateExtraDataIfNecessary();
	
	public boolean isEditing();

	/**
	 * When initial is true, the implementation fires the mode event without redecorating.
	 */
	public void setEditing(boolean on, boolean initial);

	public void onIconFavoriteClick(View sender);

	public void save();
    
}
