/*
 * Tracks network changes through one shared receiver instance. Connectivity-change broadcasts are
 * copied and queued as work for ConnectivityChangedService, while Wi-Fi network-state broadcasts
 * set a static connected flag that isConnected reports. register attaches the singleton to the SDK
 * context for both actions, and unregister detaches it. handleRunningCall stops the native RTP
 * session and ends the call when the given network info reports DISCONNECTED while a call is
 * running.
 */
package com.belmevia.sdk.pub.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.sip.AndroidSipHandler;
import com.belmevia.sdk.sip.SipMediator;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.services.intentservices.ConnectivityChangedService;

public class ConnectivityReceiver extends BroadcastReceiver {

	private static final ConnectivityReceiver __instance = new ConnectivityReceiver();
	/**
	 * Static, so every instance shares it; it starts false and only Wi-Fi state broadcasts change
	 * it.
	 */
	private static boolean connected = false;

	private void handleRunningCall(NetworkInfo info) {

		Ln.d("fc_onlinestatus", "ConnectivityReceiver.handleRunningCall()");
		final AndroidSipHandler handler = SipMediator.getSipHandler();
		if (handler == null) {
			Ln.d("fc_onlinestatus", "ConnectivityReceiver.stopRunningCall() - SipHandler is null");
			return;
		}

		// Nothing happens for null info, any state but DISCONNECTED, a missing facade or no
		// running call.
		if (info != null && (info.getDetailedState() == DetailedState.DISCONNECTED)
				&& SCCoreFacade.instance() != null && SCCoreFacade.instance().isCallRunning()) {
			try {
				// call running
				NativeRtpContext nativeRtp = handler.getActiveNativeRtpContext();
				Ln.d("fc_onlinestatus", "ConnectivityReceiver.stopRunningCall()  - stopping native RtpSession...");
				// An exception here, including one from a null RTP context, skips endCall and is
				// only printed.
				nativeRtp.stopSession();
				Ln.d("fc_onlinestatus", "ConnectivityReceiver.stopRunningCall()  - stopping native RtpSession... - done.");
				C2CallServiceMediator.getInstance().endCall();
				Ln.d("fc_onlinestatus", "ConnectivityReceiver.stopRunningCall()  - hangup thread started.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static final ConnectivityReceiver instance() {
		return __instance;
	}

	public boolean isConnected() {
		Ln.d("fc_onlinestatus", "ConnectivityReceiver.isConnected: " + connected);
		return connected;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Ln.d("fc_onlinestatus", "***** onReceive() - %s", intent.getAction());
		
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// The copy keeps the original action and extras; only its target component changes, to
			// the service.
			Intent serviceIntent = new Intent(intent);
			serviceIntent.setClass(context, ConnectivityChangedService.class);
			ConnectivityChangedService.enqueueWork(context, serviceIntent);
		} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			Ln.d("fc_onlinestatus", "--- Wifi Event - %s", netInfo == null ? "null" : netInfo.getDetailedState());
			// A missing extra or any state other than CONNECTED, for example CONNECTING, sets
			// connected to false.
			if (netInfo != null && netInfo.getDetailedState() == DetailedState.CONNECTED) {
				Ln.d("fc_onlinestatus", "--- Wifi Event - Setting connected = true");
				connected = true;
			} else {
				Ln.d("fc_onlinestatus", "--- Wifi Event - Setting connected = false");
				connected = false;
			}
		}
		Ln.d("fc_onlinestatus", "***** onReceive() done. - %s", intent.getAction());
	}

	public void register() {
		try {
			Ln.d("fc_onlinestatus", "+++++ ConnectivityReceiver.register()");
			C2CallSdk.instance()
					.getContext()
					.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			// The same receiver is registered under two filters, and the single unregisterReceiver
			// call in unregister removes both. Failures here are swallowed without logging.
			C2CallSdk.instance().getContext().registerReceiver(this, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		} catch (Exception e) {
		}
	}

	public void unregister() {
		try {
			Ln.d("fc_onlinestatus", "----- ConnectivityReceiver.unregister()");
			// Throws IllegalArgumentException if the receiver isn't registered; that exception is
			// caught and printed.
			C2CallSdk.instance().getContext().unregisterReceiver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
