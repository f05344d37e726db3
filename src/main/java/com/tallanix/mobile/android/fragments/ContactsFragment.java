package com.tallanix.mobile.android.fragments;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.SCContactsFragment;
import com.belmevia.sdk.pub.gui.contacts.controller.IContactsController;
import com.belmevia.sdk.pub.gui.contacts.controller.SCContactsFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.data.contacts.ContactsController;
import com.tallanix.mobile.android.data.contactsitem.ContactListItemControllerFactory;
import com.tallanix.mobile.android.data.contactsitem.ContactListItemViewHolder;

/**
 * The contacts tab: the device's address book through the app's contacts controller.
 */
public class ContactsFragment extends SCContactsFragment {

    @Override
    protected IContactsController onCreateController(final View view, final SCViewDescription vd) {
        // The rows' description: the SDK's friend row plus the user icon of the app's row layout.
        final SCViewDescription itemVd = new SCViewDescription();
        itemVd.add(C2CallSdk.vd().friendListItem());
        itemVd.add(ContactListItemViewHolder.VD_IMAGE_TALLANIX_USER, 0, R.id.sw_contactitem_icon_tallanix_user);
        return new ContactsController(view, vd, itemVd, new ContactListItemControllerFactory(null, this),
                SCContactsFactory.DEFAULT_FILTER_PROVIDER, this, SCContactsFactory.DEFAULT_FILTER_PROVIDER);
    }
}
