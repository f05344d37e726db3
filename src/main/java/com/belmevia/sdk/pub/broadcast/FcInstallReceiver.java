/*
 * Passes every broadcast it receives, unchanged, to a single MdotmReceiver that it creates itself
 * and keeps for its lifetime.
 */
package com.belmevia.sdk.pub.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmevia.sdk.thirdparty.mdotm.MdotmReceiver;

public class FcInstallReceiver extends BroadcastReceiver {
	
	private MdotmReceiver _mdotm = new MdotmReceiver();

	@Override
	public void onReceive(Context context, Intent intent) {
		_mdotm.onReceive(context, intent);
	}

}
