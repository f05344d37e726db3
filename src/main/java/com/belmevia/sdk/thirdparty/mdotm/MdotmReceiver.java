package com.belmevia.sdk.thirdparty.mdotm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmevia.lib.androidlog.Ln;

/**
 * Stand-in for the MdotM ad network's install-referrer receiver, which this build does not include:
 * the referrer of an install broadcast is only logged, nothing is reported to the ad network.
 */
public class MdotmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Ln.d("fc_mdotm", "MdotmReceiver.onReceive() - referrer: %s", intent.getStringExtra("referrer"));
	}
}
