/*
 * Base for a wakeful intent service that routes GCM intents to callbacks. Registration intents
 * update the stored id through C2CallGCMRegistrar and end in onRegistered, onUnregistered,
 * onRecoverableError or onError. Receive intents end in onDeletedMessages or onMessage. Subclasses
 * supply the four abstract callbacks and the sender id.
 */
package com.belmevia.sdk.thirdparty.gcm;

import android.content.Context;
import android.content.Intent;

import com.belmevia.sdk.lib.util.WakefulIntentService;

/**
 * Base of the GCM intent service: sorts the intents that C2CallGCMBroadcastReceiver hands over into
 * registration results, deleted-message notices and messages.
 */
public abstract class C2CallGCMBaseIntentService extends WakefulIntentService {

	protected C2CallGCMBaseIntentService(String senderId) {
		// The worker name is GCMIntentService- plus the sender id, so sender 123 gives
		// GCMIntentService-123.
		super("GCMIntentService-" + senderId);
	}

	@Override
	protected final void doWakefulWork(Intent intent) {
		Context context = getApplicationContext();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			// A registration id takes precedence over the other extras. It is stored before
			// onRegistered runs, so the callback already finds it in the preferences.
			if (regId != null) {
				C2CallGCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra("unregistered") != null) {
				// The old id is read before unregister removes it, so onUnregistered receives the
				// id that was stored.
				String old = C2CallGCMRegistrar.getRegistrationId(context);
				C2CallGCMRegistrar.unregister(context);
				onUnregistered(context, old);
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				onRecoverableError(context, error);
			} else {
				onError(context, error);
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				String total = intent.getStringExtra("total_deleted");
				// A missing total_deleted counts as 0, and a non-numeric value makes
				// Integer.parseInt throw. Intents with any other action reach no callback.
				onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(context, intent);
			}
		}
	}

	protected void onDeletedMessages(Context context, int total) {
	}

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	public abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onRegistered(Context context, String regId);

	protected abstract void onUnregistered(Context context, String regId);
}
