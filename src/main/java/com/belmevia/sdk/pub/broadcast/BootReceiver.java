/*
 * Reacts to boot-related broadcasts: each one has its action logged, a QUICKBOOT_POWEROFF action
 * also triggers fastClose, and every broadcast then reaches triggerRestart. BootThread holds a
 * login sequence that starts ServiceManager and, when auto-login is enabled, logs in with the
 * email and password stored in GlobalPrefs.
 */
package com.belmevia.sdk.pub.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.runtime.ServiceManager;
import com.belmevia.sdk.pub.core.C2CallSdk;

public class BootReceiver extends BroadcastReceiver {

	public BootReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String a = intent.getAction();
		if (a != null) {
			Ln.d("fc_tmp", "BootAction: %s", a);
			if (intent.getAction().equals("android.intent.action.QUICKBOOT_POWEROFF")) {
				fastClose(context);
			}
		}

		// Reached for every broadcast, including one with a null action.
		triggerRestart(context);

	}

	// Intentionally empty.
	public static void triggerRestart(Context context) {
	}

	// Intentionally empty.
	public static void fastClose(Context context) {
	}

	private static class BootThread extends Thread {

		@Override
		public void run() {
			ServiceManager.getInstance().start();
			String e = null;
			String p = null;
			e = GlobalPrefs.getInstance().getString("sc_login_email", e);
			p = GlobalPrefs.getInstance().getString("sc_login_password", p);
			// The preference key comes from a string resource; when nothing is stored, auto-login
			// counts as enabled.
			boolean autologin = GlobalPrefs.getInstance()
					.getBoolean(C2CallSdk.instance().getContext().getString(R.string.PrefLoginOnStartp), true);
			if (autologin) {

				// Both credentials must be stored, since their defaults are null; the login result
				// is only logged.
				if (e != null && p != null) {
					int r = ServiceManager.getInstance().login(C2CallSdk.instance().getContext(), e, p);
					Ln.d("fc_tmp", "Initial login after boot: %d", r);
				}
			}

		}
	}
}
