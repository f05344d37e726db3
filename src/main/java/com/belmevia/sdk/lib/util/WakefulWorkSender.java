/*
 * Holds one reference-counted partial wake lock, created on first use, and acquires it once for
 * each service it starts. If startService finds no service or throws, that acquire is undone at
 * once; otherwise WakefulIntentService releases it after its work. For example, two sends hold two
 * counts until both pieces of work finish.
 */
package com.belmevia.sdk.lib.util;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Starts a wakeful service (see x) after taking a partial wake lock that the service releases.
 */
public class WakefulWorkSender {

	private static PowerManager.WakeLock lock;

	public static synchronized void sendWakefulWork(Context context, Intent intent) {
		if (lock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakefulWorkSender");
			lock.setReferenceCounted(true);
		}
		lock.acquire();
		try {
			if (context.startService(intent) == null) {
				lock.release();
			}
		} catch (RuntimeException e) {
			lock.release();
			throw e;
		}
	}

	static synchronized void release() {
		if (lock != null && lock.isHeld()) {
			lock.release();
		}
	}
}
