package com.belmevia.sdk.lib.util.device;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;

public class KeyguardUtil {
	private static KeyguardManager keyguardManager;
	private static KeyguardLock keyguardLock;
	
	/**
	 * A lock is taken only while the keyguard is showing. A lock already held is kept, so a later
	 * restoreKeyguard re-enables it.
	 */
	public synchronized static void disableKeyguard(Context context) {			
		initKeyguardManager(context);
		if(keyguardLock != null)
			return;
		if(keyguardManager.inKeyguardRestrictedInputMode()) {
			keyguardLock = keyguardManager.newKeyguardLock("ExampleApp");
			keyguardLock.disableKeyguard();							
		} else {
			keyguardLock = null;
		}
	}
	
		
	public synchronized static void initKeyguardManager(Context context) {
		if(keyguardManager == null) {
			keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		}
	}
	
	/**
	 * Re-enables at most once per disable; the lock is forgotten afterwards.
	 */
	public synchronized static void restoreKeyguard() {
		if(keyguardManager != null && keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}
	}
	
}
