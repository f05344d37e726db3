/*
 * Handles a login success event on a single background thread. With an active network, it saves
 * the login email, clears the connection dirty flag and marks ads available. It also touches the
 * offer provider when the offerwall is in use and asks the service mediator to refresh tags. With
 * no active network the event is treated as false, and nothing changes.
 */
package com.belmevia.sdk.comments.events;

import android.net.NetworkInfo;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.ads.provider.base.AdAvailability;
import com.belmevia.sdk.ads.provider.base.MetaOfferProvider;
import com.belmevia.sdk.lib.util.device.NetworkUtil;
import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCLoginSuccessEvent;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;

/**
 * An event listener that handles SCLoginSuccessEvent
 *
 */
public class LoginSuccessEventListener extends BaseEventListener {

	private static LoginSuccessEventListener instance;

	private LoginSuccessEventListener() {
		super();
	}


	public static LoginSuccessEventListener getInstance(){
		if(instance == null){
			synchronized (LoginSuccessEventListener.class) {
				if(instance == null){
					instance = new LoginSuccessEventListener();
				}
			}
		}
		return instance;
	}

	@SCEventCallback(threadMode = SCThreadMode.SingleBackground)
	public void onEvent(SCLoginSuccessEvent evt){
		Ln.e("fc_tmp", "LoginSuccessEventListener.onEvent() - evt: %s", evt);

		final NetworkInfo ni = NetworkUtil.getActiveNetworkInfo(C2CallSdk.instance().getContext());
		if(ni == null){
			Ln.e("fc_onlinestatus", "* * * Warning: LoginSuccessEventListener.handleEvent() - no network available! -> asume false Login Success Event!)");
			return;
		}

		Ln.e("fc_onlinestatus", "LoginSuccessEventListener.handleEvent() - clear connection diry flag");
		// The preference keys sc_login_email and sc_connection_dirty are written through the
		// shared GlobalPrefs instance.
		GlobalPrefs.getInstance().putString("sc_login_email", evt.getEmail());
		GlobalPrefs.getInstance().putBoolean("sc_connection_dirty", false);
		AdAvailability.getInstance().setAvailable(true);
		if(C2CallSdk.instance().isUseOfferwall()){
			// The result is discarded, so this step has effect only through getInstance itself.
			MetaOfferProvider.getInstance();
		}
		C2CallServiceMediator.getInstance().refreshTags();
	}
}
