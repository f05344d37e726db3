/*
 * Reacts to a started group call by opening SCJoinGroupCallActivity with the group ID and a layout
 * resource as extras; subclasses can override getLayout to change the layout.
 */
package com.belmevia.sdk.pub.core;

import android.content.Context;
import android.content.Intent;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.activities.SCJoinGroupCallActivity;

public class SCGroupCallStartHandler extends SCBaseGroupCallStartHandler implements IGroupCallStartHandler{
	public SCGroupCallStartHandler(boolean subscribeNow) {
		if(subscribeNow)
			subscribe();		
	}
	
	public int getLayout(Context context, String usetid) {
		return R.layout.sc_groupcall_join;
	}
	
	@Override
	public boolean onGroupCallStarted(Context context, String usetid) {
		Ln.d("fc_tmp", "SCGroupCallStartHandler.onGroupCallStarted() - usetid: %s", usetid);
		// Without a context no activity can be started, so false reports that nothing was shown.
		if(context == null)
			return false;
		
		int layout = getLayout(context, usetid);

		Intent intent = new Intent(context, SCJoinGroupCallActivity.class);
		intent.putExtra(SCExtraData.JoinGroupCall.EXTRA_DATA_GROUP_ID, usetid);
		intent.putExtra(SCExtraData.BaseFragmentData.EXTRA_DATA_LAYOUT, layout);
		intent.setAction(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
		// not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
