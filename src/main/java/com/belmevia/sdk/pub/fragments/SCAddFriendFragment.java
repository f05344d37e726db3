/*
 * Hosts the add-friend screen by giving the SCBaseFragment base a default layout, the view
 * description from the SDK's getVD().addFriend(), and an SCAddFriendController built on the
 * inflated view. It has no state of its own, and its Callbacks interface adds nothing to
 * IFragmentCallbacks.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.addfriend.controller.IAddFriendController;
import com.belmevia.sdk.pub.gui.addfriend.controller.SCAddFriendController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCAddFriendFragment extends SCBaseFragment<IAddFriendController, SCAddFriendFragment.Callbacks> {

    public static interface Callbacks extends IFragmentCallbacks {
    }


    /**
     * Stores the layout under the "com.belmevia.sdk.layout" argument key. Unlike
     * SCAddGroupFragment.create, it stores a layout of 0 as well, so the argument is always
     * present.
     */
    public static SCAddFriendFragment create(int layout) {
        final Bundle extras = new Bundle();
        extras.putInt("com.belmevia.sdk.layout", layout);
        SCAddFriendFragment fragment = new SCAddFriendFragment();
        fragment.setArguments(extras);
        return fragment;
    }
    public SCAddFriendFragment() {
        // Passes the Callbacks class to the base fragment, which takes it as the callback type the
        // host is expected to provide.
        super(Callbacks.class);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_addfriend;
    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().addFriend();
    }

    @Override
    protected IAddFriendController onCreateController(View view, SCViewDescription vd) {
        return new SCAddFriendController(view, vd);
    }

}
