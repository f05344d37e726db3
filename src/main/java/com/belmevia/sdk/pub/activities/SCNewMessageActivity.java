/*
 * Shows the new-message fragment in a controlled fragment activity, which also acts as its
 * callback receiver.
 */
package com.belmevia.sdk.pub.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.fragments.SCNewMessageFragment;
import com.belmevia.sdk.pub.gui.newmessage.controller.INewMessageController;

public class SCNewMessageActivity
    extends SCControlledFragmentActivity<INewMessageController>
    implements SCNewMessageFragment.Callbacks
{

    @Override
    protected Fragment onCreateFragment()
    {
        int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
        // The contact is read as a Serializable and cast, and it is null when absent; show_idle
        // defaults to true.
        SCFriendData data = (SCFriendData) getIntent().getSerializableExtra("com.belmevia.sdk.contact");
        boolean showIdle = getIntent().getBooleanExtra("com.belmevia.sdk.show_idle", true);
        return SCNewMessageFragment.create(data, layout, showIdle);
    }

}
