/*
 * Builds the chat panel's controller from the fragment's arguments, and supplies the
 * sc_broadcast_chat layout and the broadcastChat view description from the SDK's description set.
 */
package com.belmevia.sdk.pub.gui.broadcasting.chat;

import android.os.Bundle;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBroadcastChatFragment extends SCBaseFragment<IBroadcastChatController, IFragmentCallbacks> {
	
	/**
	 * The bundle must hold the user id under "com.belmevia.sdk.Broadcast.userid", because the
	 * controller rejects a null id.
	 */
	public static SCBroadcastChatFragment create(Bundle b){		
		final SCBroadcastChatFragment ret = new SCBroadcastChatFragment();		
		ret.setArguments(b);
		return ret;
	}
	
	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_broadcast_chat;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().broadcastChat();
	}

	@Override
	protected IBroadcastChatController onCreateController(View v, SCViewDescription vd) {
		// Needs arguments set, as create does. A bundle without the key yields null, which the
		// controller's constructor checks against.
		final String userid = getArguments().getString("com.belmevia.sdk.Broadcast.userid");		
		Ln.d("fc_tmp", "SCBroadcastChatFragment.onCreateController() - userid: %s", userid);
		return new SCBroadcastChatController(v, vd, userid);
	}
}
