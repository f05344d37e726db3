/*
 * A contact detail fragment that reuses the SDK factory's arguments for user id, user type and
 * layout, and puts the app's ContactDetailController in place of the SDK's.
 */
package com.tallanix.mobile.android.fragments;

import android.view.View;

import com.belmevia.sdk.pub.fragments.SCContactDetailFragment;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.tallanix.mobile.android.data.contactdetail.ContactDetailController;

/**
 * A contact's details with the app's controller (favourite row, calls and SMS through line selection).
 */
public class ContactDetailFragment extends SCContactDetailFragment {

    public static ContactDetailFragment create(final String userid, final int userType, final int layout) {
        final ContactDetailFragment f = new ContactDetailFragment();
        // Only the arguments of the SDK-built fragment are kept. That instance itself is not used
        // afterwards.
        f.setArguments(SCContactDetailFragment.create(userid, userType, layout).getArguments());
        return f;
    }

    @Override
    protected IContactDetailController onCreateController(final View view, final SCViewDescription vd) {
        // Passes the hosting activity as it is at the moment the view's controller is created.
        return new ContactDetailController(view, vd, getActivity());
    }
}
