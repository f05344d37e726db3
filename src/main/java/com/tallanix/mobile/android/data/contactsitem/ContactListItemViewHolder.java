/*
 * Extends the base contact-row holder with one extra ImageView, found through a view-description
 * index that this class reserves. Callers can pass raw id arrays or a ready SCViewDescription. The
 * icon is looked up once, at construction.
 */
package com.tallanix.mobile.android.data.contactsitem;

import android.view.View;
import android.widget.ImageView;

import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemViewHolder;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.SCContactListItemViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * View holder that adds the Tallanix user icon to the base contact item views.
 */
public class ContactListItemViewHolder extends SCContactListItemViewHolder implements IContactListItemViewHolder {

	/**
	 * Reserved once when the class loads, this index is the key under which the description maps
	 * the Tallanix icon view.
	 */
	public static final int VD_IMAGE_TALLANIX_USER = nextVdIndex();

	private final ImageView _iconTallanixUser;


	public ContactListItemViewHolder(final View layout, final int[]... ids) {
		// The id arrays are wrapped in a new SCViewDescription.
		this(layout, new SCViewDescription(ids));
	}

	public ContactListItemViewHolder(final View layout, final SCViewDescription vd) {
		super(layout, vd);
		// The base views are resolved by super first, and then the extra icon is resolved from the
		// same description.
		_iconTallanixUser = (ImageView) vd.getView(layout, VD_IMAGE_TALLANIX_USER);
	}

	public ImageView getItemTallanixUserIcon() {
		return _iconTallanixUser;
	}

	

}
