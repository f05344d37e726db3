/*
 * Shows one friend group's details in a controlled fragment activity, which also acts as the
 * loader context. The group arrives as a parcelable extra and is passed to the fragment together
 * with a layout id.
 */
package com.belmevia.sdk.pub.activities;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.fragments.SCGroupDetailFragment;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;
import com.belmevia.sdk.pub.gui.groupdetail.controller.IGroupDetailController;

public class SCGroupDetailFragmentActivity
    extends SCControlledFragmentActivity<IGroupDetailController>
    implements ILoaderHandlerContext
{

    @Override
    protected Fragment onCreateFragment()
    {
        int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
        SCFriendGroup group = getIntent().getParcelableExtra("com.belmevia.sdk.data_group");
        // The group extra is required here, because toXml is called on it unconditionally for the
        // debug log.
        Ln.d("fc_tmp", "SCGroupDetailFragmentActivity.onCreateFragment() - group: %s", group.toXml());
        return SCGroupDetailFragment.create(group, layout);
    }

    @Override
    public Context getLoaderContext()
    {
        return this;
    }
}
