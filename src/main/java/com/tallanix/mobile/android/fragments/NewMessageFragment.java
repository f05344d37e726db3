/*
 * A new message fragment that takes the SDK factory's arguments and gives its controller the
 * contact stored under the SDK's contact key.
 */
package com.tallanix.mobile.android.fragments;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.fragments.SCNewMessageFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.newmessage.controller.INewMessageController;
import com.tallanix.mobile.android.data.newmessage.NewMessageController;

/**
 * A new message with the app's controller, which picks the sending line.
 */
public class NewMessageFragment extends SCNewMessageFragment {

    public static NewMessageFragment create(final SCFriendData contact, final int layout) {
        final NewMessageFragment f = new NewMessageFragment();
        f.setArguments(SCNewMessageFragment.create(contact, layout).getArguments());
        return f;
    }

    @Override
    protected INewMessageController onCreateController(final View v, final SCViewDescription vd) {
        // The contact is read back from the arguments and cast to SCFriendData. A missing entry
        // yields null, and a value of another type throws ClassCastException.
        return new NewMessageController(v, vd, this, (SCFriendData) getArguments().getSerializable("com.belmevia.sdk.contact"));
    }
}
