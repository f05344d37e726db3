package com.belmevia.sdk.pub.gui.contactlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.BaseContactListItemController;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

/**
 * Controller of one address book contact row: a tap on the row opens the contact's detail, as its
 * detail button does; the other clicks are handled by the base contact row.
 */
public class SCContactListItemController extends BaseContactListItemController<IContactListItemViewHolder> implements IContactListItemController {
	public SCContactListItemController(View view, SCViewDescription vd, SCFriendData data) {
		super(view, vd, data);
	}

	@Override
	public void onMainViewClick(View view) {
		onButtonDetailsClick(view);
	}

	@Override
	protected IContactListItemViewHolder onCreateViewHolder(View view, SCViewDescription vd) {
		return new SCContactListItemViewHolder(view, vd);
	}

	@Override
	public SCBitmapManager.IBitmapUpdateVerifier getRemotePictureUpdateVerifier() {
		return null;
	}
}
