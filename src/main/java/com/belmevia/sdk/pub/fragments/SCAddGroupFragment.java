/*
 * Reuses the SCSelectFriendsFragment flow for building a group. It swaps in an
 * SCAddGroupController whose friend list is filtered by a fixed mask. It also overrides the
 * selection-commit step so that it only checks the controller type. The selection key and optional
 * layout travel through the fragment arguments.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.addgroup.controller.IAddGroupController;
import com.belmevia.sdk.pub.gui.addgroup.controller.SCAddGroupController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCSelectionCommitEvent;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.belmevia.sdk.pub.gui.core.filter.SCFriendFilterFactory;
import com.belmevia.sdk.pub.gui.selectfriends.controller.ISelectFriendsController;
import com.belmevia.sdk.pub.util.IFilterProvider;

public class SCAddGroupFragment extends SCSelectFriendsFragment{

    /**
     * The selection key is always stored. The layout is stored only when it is non-zero, so
     * create(key, 0) leaves the argument absent rather than writing 0.
     */
    public static SCAddGroupFragment create(String key, int layout){
        final Bundle extras = new Bundle();
        extras.putString("com.belmevia.sdk.sel_key_friends", key);
        if(layout != 0) {
            extras.putInt("com.belmevia.sdk.layout", layout);
        }
        SCAddGroupFragment fragment = new SCAddGroupFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    protected ISelectFriendsController onCreateController(View root, SCViewDescription vd, String key) {
        // The filter is built lazily by this provider, so the controller decides when
        // onCreateFilter runs. Each call returns a new filter from the factory.
        final IFilterProvider<SCFriendData, String> fp = new IFilterProvider<SCFriendData, String>() {
            @Override
            public IBaseFilter<SCFriendData, String> onCreateFilter() {
                // The fixed mask 64 is passed together with a null first argument. Changing this
                // value changes which friends the group picker lists.
                int mask = 64;
                return SCFriendFilterFactory.create(null, mask);
            }
        };
        return new SCAddGroupController(root, vd, fp, key);
    }

    @Override
    protected void onSelectionCommitted(SCSelectionCommitEvent event) {
        Ln.d("fc_tmp", "AddGroupFragment.onSelectionCommitted()");
        final ISelectFriendsController controller = getController();
        if(!(controller instanceof IAddGroupController)) {
            throw new IllegalStateException("The controller must be of type " + IAddGroupController.class.getName() + " but is " + controller.getClass().getName());
        }
    }
}
