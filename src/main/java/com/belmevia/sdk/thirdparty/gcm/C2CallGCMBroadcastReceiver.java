package com.belmevia.sdk.thirdparty.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmevia.sdk.lib.util.WakefulWorkSender;

/**
 * Receives GCM broadcasts and hands each one, wakefully, to the intent service named by
 * getGCMIntentServiceClassName.
 */
public class C2CallGCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		WakefulWorkSender.sendWakefulWork(context, intent);
		setResult(Activity.RESULT_OK, null, null);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
