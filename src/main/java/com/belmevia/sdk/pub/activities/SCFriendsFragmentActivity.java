/*
 * Shows the friends fragment in a controlled fragment activity. The activity also serves as the
 * fragment's callback target and as the context for its loaders. The fragment is built from a
 * layout id read from the intent extras.
 */
package com.belmevia.sdk.pub.activities;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.fragments.SCFriendsFragment;
import com.belmevia.sdk.pub.fragments.communication.IFriendsFragmentCommunictation;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;
import com.belmevia.sdk.pub.gui.friends.controller.IFriendsController;

public class SCFriendsFragmentActivity
    extends SCControlledFragmentActivity<IFriendsController>
    implements SCFriendsFragment.Callbacks, ILoaderHandlerContext
{

    @Override
    protected Fragment onCreateFragment()
    {
        int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
        // The intent must carry extras, because getExtras() is dereferenced; a missing layout key
        // gives 0.
        return SCFriendsFragment.create(layout);
    }

    @Override
    public void onShowGroupDetail(SCFriendGroup groupData)
    {
    }

    @Override
    public void onShowContactDetail(String userId, int userType)
    {
    }

    @Override
    public void onShowBoard(String userId)
    {
    }

    @Override
    public void onRegisterFriendsCommunictation(IFriendsFragmentCommunictation fragmentCommunication)
    {
    }

    @Override
    public Context getLoaderContext()
    {
        // The activity itself is the loader context, so loaders are bound to this activity's
        // lifecycle.
        return this;
    }
}
