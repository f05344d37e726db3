package com.belmevia.sdk.lib.util;

import android.app.IntentService;
import android.content.Intent;

/**
 * IntentService base whose work runs while the wake lock taken by WakefulWorkSender is held;
 * the lock is released when doWakefulWork returns.
 */
public abstract class WakefulIntentService extends IntentService {

	public WakefulIntentService(String name) {
		super(name);
	}

	protected abstract void doWakefulWork(Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			WakefulWorkSender.release();
		}
	}
}
