package com.tallanix.mobile.android.fragments;

import android.view.View;

import com.belmevia.sdk.pub.fragments.SCDialpadFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.dialpad.controller.IDialpadController;
import com.tallanix.mobile.android.data.dialpage.CustomDialPadController;
import com.tallanix.mobile.android.util.ContactsUtil;

/**
 * The dial pad tab: the SDK's dial pad with the app's controller, which calls through line selection.
 */
public class DialpadFragment extends SCDialpadFragment implements CustomDialPadController.CustomDialPadControllerCallback {

    public static DialpadFragment create(final String number, final int layout) {
        final DialpadFragment f = new DialpadFragment();
        f.setArguments(SCDialpadFragment.create(number, layout).getArguments());
        return f;
    }

    @Override
    protected IDialpadController onCreateController(final View view, final SCViewDescription vd) {
        return new CustomDialPadController(view, vd, getActivity(), this, ContactsUtil.getAllPhoneNumbers());
    }

    @Override
    public void onDialNumberChanged(final String number, final Boolean isContact) {
        // the dial pad shows the number's info through the SDK's input handler; nothing more here
    }
}
