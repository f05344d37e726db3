/*
 * Extends the base contact-row decoration with three changes. The Tallanix user icon is hidden.
 * The favorite icon is shown only when the row has an id that the FavoriteManager marks as a
 * favorite. The online status is always reported as GONE.
 */
package com.tallanix.mobile.android.data.contactsitem;

import android.view.View;
import android.widget.ImageView;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.FavoriteManager;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemController;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemViewHolder;
import com.belmevia.sdk.pub.gui.contactlistitem.decorator.SCContactListItemDecorator;
import com.tallanix.mobile.android.util.Str;

/**
 * Adds Tallanix decoration on top of the base contact item decoration. The online status is hidden
 * for every row.
 */
public class ContactListItemDecorator extends SCContactListItemDecorator<IContactListItemController> {

	@Override
	public void decorate(final IContactListItemController ctrl) {
		// Base decoration runs first, and the Tallanix icon is then adjusted on top of it.
		super.decorate(ctrl);
        onDecorateTallanixUserIcon(ctrl);

	}

	private void onDecorateTallanixUserIcon(final IContactListItemController ctrl) {
		IContactListItemViewHolder holder = ctrl.getViewHolder();
		// Holders of other types have no Tallanix icon, so they are left untouched.
		if (holder instanceof ContactListItemViewHolder) {
			ImageView iconTallanixUser = ((ContactListItemViewHolder) holder).getItemTallanixUserIcon();
			Long.parseLong(ctrl.getData().getId());
			iconTallanixUser.setVisibility(View.GONE);

		}
	}
	

	@Override
	protected void onDecorateFavoriteIcon(final IContactListItemController ctrl) {
		// A null controller is skipped, so no view is touched.
		if (ctrl == null)
			return;
		String userId = ctrl.getData().getId();
		// An empty id short-circuits before the favorite lookup. For example, an id of "" gives
		// GONE, and "42" gives VISIBLE only if FavoriteManager reports it as a favorite.
		int visibility = Str.isEmpty(userId) || !FavoriteManager.isFavorite(ctrl.getData().getId()) ? View.GONE : View.VISIBLE;
		this.setVisibility(ctrl.getViewHolder().getItemFavoriteIcon(), visibility);

	};

	@Override
	protected int getOnlineStatusVisibility(SCFriendData data) {
		return View.GONE;
	}

}
