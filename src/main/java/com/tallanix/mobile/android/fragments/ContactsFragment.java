package com.tallanix.mobile.android.fragments;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.SCContactsFragment;
import com.belmevia.sdk.pub.gui.contacts.controller.IContactsController;
import com.belmevia.sdk.pub.gui.contacts.controller.SCContactsFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.tallanix.mobile.android.data.contacts.ContactsController;
import com.tallanix.mobile.android.data.contactsitem.ContactListItemControllerFactory;

/**
 * The contacts tab: the device's address book through the app's contacts controller.
 */
public class ContactsFragment extends SCContactsFragment {

    @Override
    protected IContactsController onCreateController(final View view, final SCViewDescription vd) {
        return new ContactsController(view, vd, C2CallSdk.vd().friendListItem(), new ContactListItemControllerFactory(null, this),
                SCContactsFactory.DEFAULT_FILTER_PROVIDER, this, SCContactsFactory.DEFAULT_FILTER_PROVIDER);
    }
}
