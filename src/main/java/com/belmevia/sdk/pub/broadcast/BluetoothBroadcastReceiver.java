/*
 * Logs Bluetooth broadcasts. registerSelf subscribes this receiver to the action of every
 * BluetoothIntent value, and each received action is logged from a task posted to the receiver's
 * Handler. unregisterSelf must be given a context that this same instance was registered with.
 */
package com.belmevia.sdk.pub.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.belmevia.lib.androidlog.Ln;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the receiver, so
	 * construction must happen on a thread with a Looper, and the logging runs on that thread.
	 */
	private Handler handler = new Handler();

	public BluetoothBroadcastReceiver() {
		super();
	}

	@Override
	protected void finalize() throws Throwable {
		Ln.d("fc_tmp", "finalizing BluetoothReceiver");
		super.finalize();
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				Ln.d("fc_tmp", intent.getAction());

			}
		});
	}

	public void registerSelf(Context c) {
		IntentFilter filter = new IntentFilter();
		for (BluetoothIntent intent : BluetoothIntent.values()) {
			String name = intent.getAction();
			Ln.d("fc_tmp", "Registering %s", name);
			filter.addAction(name);
		}
		c.registerReceiver(this, filter);
	}

	public void unregisterSelf(Context c) {
		c.unregisterReceiver(this);
	}

}
