/*
 * Handles GCM callbacks from C2CallGCMBaseIntentService configured with GcmManager.SENDER_ID.
 * onMessage accepts only messages whose "from" extra equals the sc_google_api_project_id string
 * resource; other messages go to the SDK's optional push handler as foreign messages. Accepted
 * messages are turned into an SCPushMessage by generateMessage and passed to PushMessageService
 * through WakefulWorkSender under "FC_C2DM_MESSAGE". On registration, startNetworkAndLogin brings
 * up Wi-Fi and login while holding locks, and the id is sent to the server only if that succeeds;
 * unregistration reaches the server only when C2CallGCMRegistrar reports the device as registered
 * there.
 */
package com.belmevia.sdk.pub.services.intentservices;

import android.content.Context;
import android.content.Intent;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.runtime.ServiceManager;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.lib.util.WakefulWorkSender;
import com.belmevia.sdk.lib.util.device.IntentUtil3;
import com.belmevia.sdk.lib.util.device.NetworkUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.WakeLockManager;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCMessageActionType;
import com.belmevia.sdk.pub.common.SCPushMessage;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.thirdparty.gcm.C2CallGCMBaseIntentService;
import com.belmevia.sdk.thirdparty.gcm.C2CallGCMRegistrar;
import com.belmevia.sdk.thirdparty.gcm.GCMServerUtilities;
import com.belmevia.sdk.thirdparty.gcm.GcmManager;

public class GcmIntentService extends C2CallGCMBaseIntentService {

	public GcmIntentService() {
		super(GcmManager.SENDER_ID);
	}

	/**
	 * Missing extras leave the matching fields null; the push type is parsed from "pt", so "3"
	 * gives 3, while a missing or non-numeric value such as "x" leaves -1.
	 */
	private static SCPushMessage generateMessage(Intent intent) {
		String msg = intent.getStringExtra("msg");
		String sender = intent.getStringExtra("uid");
		String mid = intent.getStringExtra("mid");
		String mt = intent.getStringExtra("mt");
		String pt = intent.getStringExtra("pt");
		String ac = intent.getStringExtra("ac");
		String org = intent.getStringExtra("org");
		String rt = intent.getStringExtra("rt");
		String os = intent.getStringExtra("os");

		Ln.d("fc_gcm", "GcmIntentService.generateMessage()\n" +
						"\tac:%s\n" +
						"\tpt:%s\n" +
						"\tmt:%s\n" +
						"\tmid:%s\n" +
						"\tuid:%s\n" +
						"\tmsg:%s\n" +
						"\torg:%s",
				ac, pt, mt, mid, sender, msg, org);
		int push_type = -1;

		if (!StringUtil2.isEmpty(pt)) {
			try {
				push_type = Integer.parseInt(pt);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		String userId = sender;
		Ln.d("fc_gcm", "USER_ID: %s", sender);
		SCPushMessage push = new SCPushMessage(SCEventSource.GCM);
		push.setMessage(msg);
		push.setUid(userId);
		push.SetMid(mid);
		push.setMessageType(mt);
		push.setPushType(push_type);
		// The action type is built from the raw "ac" string.
		SCMessageActionType action = SCMessageActionType.create(ac);
		push.setActionType(action);
		push.setOrg(org);
		push.setReplyTo(rt);
		push.setOriginalSender(os);
		return push;
	}

	private boolean startNetworkAndLogin() {

		try {
			// A user who is already ready for calls returns true without taking any lock.
			if (C2CallServiceMediator.getInstance().isReadyForCalls()) {
				Ln.d("fc_session", "GCM --startNetworkAndLogin - User is already online");
				return true;
			}

			// The Wi-Fi lock and a full wake lock with a 60 000 ms (60 s) timeout are taken before
			// Wi-Fi recovery is attempted.
			WakeLockManager.getInstance().acquireWifiLock();
			WakeLockManager.getInstance().acquireFullWakeLock(60 * 1000);

			boolean hasWifi = NetworkUtil.recoverWifi(this);

			// The network is brought up only through recoverWifi; when it reports false, both
			// locks are released and the method fails.
			if (!hasWifi) {
				releaseWifiAndFullWakeLock();
				return false;
			}

			Ln.d("fc_session", "GCM -- handleAlertIncomingCall() - starting FriendCaller Service");

			ServiceManager.getInstance().start();

			Ln.d("fc_session", "GCM -- handleAlertIncomingCall() - auto login if possible...");

			int loginResult = ServiceManager.getInstance().autoLoginIfPossible(this, true, true, true);

			Ln.d("fc_session", "GCM -- handleAlertIncomingCall() - auto login if possible... - done. (%b)", loginResult);
			// 0 means the login succeeded
			if (loginResult == 0) {
				// After a successful login the full wake lock is taken again with the same 60 s
				// timeout, and the Wi-Fi lock stays held; neither is released on this path.
				WakeLockManager.getInstance().acquireFullWakeLock(60 * 1000);
				return true;
			}

			releaseWifiAndFullWakeLock();
			return false;

		} catch (Exception ex) {
			ex.printStackTrace();
			// Only the exception path also releases the partial wake lock.
			WakeLockManager.getInstance().releasePartialWakeLock();
			releaseWifiAndFullWakeLock();
			return false;
		}
	}

	/** Releases the Wi-Fi lock and the full wake lock that startNetworkAndLogin took. */
	private static void releaseWifiAndFullWakeLock() {
		WakeLockManager.getInstance().releaseWifiLock();
		WakeLockManager.getInstance().releaseFullWakeLock();
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Ln.i("fc_gcm", "Received deleted messages notification - %d", total);
	}

	@Override
	public void onError(Context context, String errorId) {
		Ln.i("fc_gcm", "Received error: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent message) {
		Ln.i("fc_gcm", "Received message - ----- Intent -----\n%s\n---------",
				IntentUtil3.bundleToString(message.getExtras()));

		// The expected sender is the project id string resource; when it is empty, every message
		// is dropped.
		final String senderId = context.getString(R.string.sc_google_api_project_id);

		if (StringUtil2.isEmpty(senderId)) {
			Ln.w("fc_gcm", "* * * Warning: GcmIntentService.onMessage() - No R.String.sc_google_api_project_id specified for project -> This message is not for us.");
			return;
		}
		// A foreign message goes to the optional push handler, and that handler's exceptions are
		// caught so they cannot reach this service.
		if (!senderId.equals(message.getStringExtra("from"))) {
			Ln.w("fc_gcm", "* * * Warning: GcmIntentService.onMessage() - Sender ID mismatch (%s / %s) -> this message is not for us", message.getStringExtra("from"), senderId);

			if (C2CallSdk.instance().getPushHandler() != null) {
				try {
					C2CallSdk.instance().getPushHandler().onForeignMessage(context, message);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return;
		}

		Ln.d("fc_gcm", "GcmIntentService.onMessage() - Matching Sender ID (%s / %s) -> this message is for us", message.getStringExtra("from"), senderId);

		try {
			SCPushMessage push = generateMessage(message);

			Intent i = new Intent(context, PushMessageService.class);
			i.putExtra("FC_C2DM_MESSAGE", push);
			Ln.d("GcmMessage", "Message Receiver calling its service...");
			// Sent as wakeful work so the device stays awake while PushMessageService handles the
			// message.
			WakefulWorkSender.sendWakefulWork(context, i);

			Ln.i("fc_gcm", "Message: " + message.getExtras().toString());
			Ln.i("fc_gcm", "GCM: " + push.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Ln.i("fc_gcm", "Received recoverable error: " + errorId);
		// The base class decides whether the error is retried.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onRegistered(Context context, String regId) {

		Ln.i("fc_gcm", "GcmIntentService.onRegistered() - Device registered: regId = %s",
				regId);

		boolean login_ok = startNetworkAndLogin();


		Ln.i("fc_gcm", "GcmIntentService.onRegistered() - login success: %s", login_ok);
		// The id is registered on the server only after a successful login.
		if (login_ok) {
			GCMServerUtilities.register(context, regId);
		}
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Ln.i("fc_gcm", "GcmIntentService.onUnregistered() - Device unregistered - regId = %s",
				regId);
		// Unregistering on the server is skipped when the registrar has no record of a server
		// registration.
		if (C2CallGCMRegistrar.isRegisteredOnServer(context)) {
			GCMServerUtilities.unregister(context, regId);
		} else {
			Ln.i("fc_gcm", "Ignoring unregister callback");
		}
	}

}
