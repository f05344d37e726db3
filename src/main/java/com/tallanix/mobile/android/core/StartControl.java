package com.tallanix.mobile.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belmevia.sdk.pub.core.SCStartControl;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.notifictaions.SCBaseNotification;
import com.tallanix.mobile.android.activities.CallActivity;
import com.tallanix.mobile.android.activities.ContactDetailActivity;
import com.tallanix.mobile.android.activities.DialpadActivity;
import com.tallanix.mobile.android.activities.MainTabActivity;
import com.tallanix.mobile.android.activities.NewMessageActivity;
import com.tallanix.mobile.android.activities.ProfileActivity;

/**
 * The app's navigation: the SDK's open calls land on the app's own activities.
 */
public class StartControl extends SCStartControl {

	@Override
	public boolean openMain(final Activity activity) {
		return openMain(activity, null);
	}

	public boolean openMain(final Activity activity, final SCBaseNotification notification) {
		final Intent intent = new Intent(activity, MainTabActivity.class);
		if (notification != null) {
			intent.putExtra("com.tallanix.mobile.android.nofification", notification);
		}
		activity.startActivity(intent);
		return true;
	}

	@Override
	public boolean openContactDetail(final Activity activity, final View anchor, final int layout, final SCFriendData data, final StartType startType) {
		final Intent intent = new Intent(activity, ContactDetailActivity.class);
		intent.putExtra("com.belmevia.sdk.userids", data.getId());
		intent.putExtra("com.belmevia.sdk.user_type", data.getUserType());
		intent.putExtra("com.belmevia.sdk.layout", layout);
		activity.startActivity(intent);
		return true;
	}

	@Override
	public boolean openNewMessage(final Activity activity, final View anchor, final int layout, final SCFriendData contact, final StartType startType) {
		final Intent intent = new Intent(activity, NewMessageActivity.class);
		intent.putExtra("com.belmevia.sdk.contact", contact);
		intent.putExtra("com.belmevia.sdk.layout", layout);
		activity.startActivity(intent);
		return true;
	}

	@Override
	public boolean openCallbar(final Context ctx, final View anchor, final String userid, final String displayname, final int layout, final StartType startType) {
		final Intent intent = new Intent(ctx, CallActivity.class);
		intent.putExtra("com.belmevia.sdk.data_id", userid);
		intent.putExtra("com.belmevia.sdk.layout", layout);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
		return true;
	}

	@Override
	public boolean openProfile(final Activity activity, final View anchor, final int layout, final StartType startType) {
		return open(activity, anchor, layout, null, ProfileActivity.class, StartType.Activity);
	}

	@Override
	public boolean openDialpad(final Activity activity, final View anchor, final int layout, final StartType startType) {
		return open(activity, anchor, layout, null, DialpadActivity.class, StartType.Activity);
	}
}
