/*
 * Reuses the friend-selection screen to create a group, turning the committed selection into the
 * member list for GroupManager.createGroup. A null selection triggers a back press instead. On
 * success the friend list is refreshed, a success toast is shown and a finish event is fired. On
 * error only an error toast appears and the screen stays open. Both callbacks post their UI work
 * to the controller's handler.
 */
package com.belmevia.sdk.pub.gui.addgroup.controller;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.GroupManager;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.selectfriends.controller.SCSelectFriendsController;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.StringPair;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;

import java.util.Arrays;

public class SCAddGroupController extends SCSelectFriendsController
		implements IAddGroupController {
	public SCAddGroupController(View v, SCViewDescription vd,
								IFilterProvider<SCFriendData, String> provider, StringPair differentialData) {
		super(v, vd, provider, differentialData);
	}

    public SCAddGroupController(View v, SCViewDescription vd,
                                IFilterProvider<SCFriendData, String> provider, String filter) {
        super(v, vd, provider, filter);
    }

    @Override
	public void onCreateGroup(final String[] members){
		// A null array fires a finish event without creating anything; an empty array is not
		// caught here and still reaches createGroup.
		if (members == null)
		{
			Ln.d("fc_tmp", "SCAddGroupController.onCreateGroup() - no member selected -> do nothing");
			fireEvent(new SCFinishEvent());
			return;
		}
		Ln.d("fc_tmp", "SCAddGroupController.onCreateGroup() - members: %d", members.length);
		// Toasts and the finish event are posted to the handler so they run on its thread,
		// whichever thread GroupManager calls back on.
		Runnable onSuccess = new Runnable() {
			@Override
			public void run() {
				// refreshFriends runs here and again inside the posted runnable, so one success
				// triggers two refreshes.
				C2CallServiceMediator.getInstance().refreshFriends();
				getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Ln.d("fc_tmp", "SCAddGroupController.onCreateGroup() - members: %d", members.length);
                        C2CallServiceMediator.getInstance().refreshFriends();
                        Toast.makeText(getContext(), R.string.sc_msg_create_group_success, Toast.LENGTH_SHORT).show();
                        fireEvent(new SCFinishEvent());
                    }
                });

			}
		};
		// The error path fires no finish event, so the screen stays open after the toast.
		Runnable onError = new Runnable() {
			@Override
			public void run() {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), R.string.sc_msg_unknown_error, Toast.LENGTH_SHORT).show();
                    }
                });
			}
		};

		// Arrays.asList wraps the array as a fixed-size list.
		GroupManager.createGroup(getContext(), Arrays.asList(members), onSuccess, onError);
	}

	@Override
	protected void onPostCommitSelection() {
		// A null selection is treated as a back press on the hosting activity; if there is no
		// activity, nothing happens.
		if(getSelection() == null) {
			Activity activity = getContextActivity();
			if(activity != null)
				activity.onBackPressed();
		}
		else
			onCreateGroup(getSelection().toArray(new String[]{}));
	}
}
