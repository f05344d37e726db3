/*
 * Declares the per-section hooks a contact-detail decorator implements on top of IDecorator. Each
 * hook takes the controller, which supplies the friend data, the view holder and the handler.
 */
package com.belmevia.sdk.pub.gui.contactdetail.decorator;

import android.widget.TableLayout;

import com.belmevia.sdk.pub.db.data.IBaseFriendData;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailController;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

public interface IContactDetailDecorator extends IDecorator<IContactDetailController>{
	
	void onDecorateModus			(IContactDetailController controller);
	void onDecoratePicture			(IContactDetailController controller);
	void onDecorateLabels			(IContactDetailController controller);
	void onDecorateButtonStates		(IContactDetailController controller);
	/**
	 * In SCContactDetailDecorator, the flag decides whether the extra-number table is rebuilt
	 * along with the profile table.
	 */
	void onDecorateNumberVisibilities(IContactDetailController controller, boolean refreshExtNumbers);
	void onDecoratePhoneCallButtons	(IContactDetailController controller);
	void onDecorateAddNumberButton  (IContactDetailController controller);
	void onDecorateSaveButton       (IContactDetailController controller);
	void onDecorateInviteButton		(IContactDetailController controller);
	void onDecoratePriceInfo		(IContactDetailController controller);
	/**
	 * Writes the given per-type price texts into the number rows already present in the layout.
	 */
	void onDecoratePriceInfos		(IContactDetailController controller, NumberStruct<String> prices, TableLayout layout);
	void onDecorateEmail			(IContactDetailController controller);
	void onDecorateCallAndMsgButtons(IContactDetailController controller);
	void onDecorateProfileCallButtons(IContactDetailController controller);
	void onDecorateFavorite			(IContactDetailController controller);
	void onDecorateName				(IContactDetailController controller);
	/**
	 * Clears the layout and adds one row per phone number of data. SCContactDetailDecorator uses
	 * the flag to mark the extra table, which keeps blank entries.
	 */
	void onDecorateTableNumbers		(IContactDetailController controller, TableLayout layout, IBaseFriendData data, boolean useDeleteAndEditButton);
}
