/*
 * A singleton that tracks the app's CPU, screen, proximity and Wi-Fi locks, each kind in its own
 * field. init must run first: it stores the power and Wi-Fi services and a weak application
 * Context, and it probes by reflection whether the proximity screen-off lock is supported. Until
 * init has run, the public acquire and release methods log an error and return without touching a
 * lock. Every public method apart from init and getInstance is synchronized on the instance, so
 * the sequences that check a field and then create a lock cannot interleave.
 */
package com.belmevia.sdk.lib.util.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WakeLockManager {
	private static WakeLockManager instance = new WakeLockManager();

	private PowerManager powerManager = null;
	private WifiManager wifiManager = null;	
	private WakeLock fullWakeLock = null;	
	private WakeLock brightWakeLock = null;
	private WakeLock partialWakeLock = null;
	private WakeLock proximityWakeLock = null;
	private WifiLock wifiLock = null;
	private WifiLock wifiHighPerfLock = null;
	/**
	 * Holds the proximity wake-lock level found by detectProximitySupport, or null when the device
	 * does not support it. When it is null, acquireProximityLock returns false and
	 * releaseProximityWakeLock does nothing.
	 */
	private Integer proximityFlag = null;	
	/**
	 * Caches the result of getWifiHighPerfMode: null until the first lookup, then either the
	 * constant's value or -1.
	 */
	private Integer wifiHighPerfMode = null;
	private boolean wifiEnabled = true;
	/**
	 * Held weakly so the Context can still be collected; acquireProximityLock treats a cleared
	 * reference the same as no init.
	 */
	private static WeakReference<Context> contextRef;
	
	// Looks up WIFI_MODE_FULL_HIGH_PERF by reflection; -1 if it is not available
	private int getWifiHighPerfMode() {
		if(wifiHighPerfMode != null)
			return wifiHighPerfMode;
		
		try {
			// -1 is stored before the search, so a missing field or a reflection failure both
			// leave -1 cached and the lookup is never repeated.
			wifiHighPerfMode = -1;
			for(Field f : WifiManager.class.getFields()) {
				if(f.getName().equals("WIFI_MODE_FULL_HIGH_PERF")) {
					wifiHighPerfMode = f.getInt(null);
					break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		
		return wifiHighPerfMode;
	}
	
	private void detectProximitySupport() {
		try {
			if(powerManager == null) return;
			
			// Below API 17 the getSupportedWakeLockFlags bitmask is read by reflection; from API
			// 17 on, isWakeLockLevelSupported answers for the one level. Both readers clear
			// proximityFlag first, so a reflection exception leaves it null.
			if(DeviceExtra.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				readSupportedWakeLockFlags();
			}
			else {
				readWakeLockLevelSupported();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	
	}
	
	private void readSupportedWakeLockFlags() throws Exception {
		proximityFlag = null;
		
		Method getSupportedWakeLockFlags = powerManager.getClass().getDeclaredMethod("getSupportedWakeLockFlags");
		int supportedFlags = (Integer) getSupportedWakeLockFlags.invoke(powerManager);				
		Field fPROXIMITY_SCREEN_OFF_WAKE_LOCK = PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
		Integer proximityFlagTmp = (Integer) fPROXIMITY_SCREEN_OFF_WAKE_LOCK.get(null);
		
		// The constant is kept only if its bit appears in the supported bitmask.
		if((supportedFlags & proximityFlagTmp) != 0) {
			proximityFlag = proximityFlagTmp;
		}
		else {
			proximityFlag = null;
		}
		
	}
	
	private void readWakeLockLevelSupported() throws Exception {
		proximityFlag = null;
		
		Field fPROXIMITY_SCREEN_OFF_WAKE_LOCK = PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
		Integer _proximityFlag = (Integer) fPROXIMITY_SCREEN_OFF_WAKE_LOCK.get(null);	
		Method m = powerManager.getClass().getDeclaredMethod("isWakeLockLevelSupported", int.class);
		Boolean supported = (Boolean) m.invoke(powerManager, _proximityFlag);
		proximityFlag = supported ? _proximityFlag : null;
	}
	
	public static WakeLockManager getInstance() {
		return instance;
	}
	
	/**
	 * Only the application Context is stored, so passing an Activity does not keep the Activity
	 * alive. Calling init again refreshes the services and runs the proximity detection again.
	 */
	public void init(Context context) {
		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		contextRef = new WeakReference<Context>(context.getApplicationContext());
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	
		detectProximitySupport();		
	}

	public synchronized void acquirePartialWakeLock() {		
		acquirePartialWakeLock(0);
	}
	
	/**
	 * Returns true when the proximity lock is already held or has just been acquired. Returns
	 * false when the manager is not initialized, proximity is unsupported, the preference is off,
	 * or newWakeLock returns null.
	 */
	public synchronized boolean acquireProximityLock() {								
		if(powerManager == null || contextRef.get() == null) {
			Ln.d("error", "WakeLockExtra is not initialized!");
			return false;
		}
		
		if(proximityFlag == null)
			return false;
		
		try {
			String keyCallProximityLock = contextRef.get().getString(R.string.key_callProximityLock);
			// The preference defaults to true when it is unset. When it is off, a full bright wake
			// lock keeps the screen on instead and false is returned.
			boolean callProximityLockEnabled = PreferenceUtil.
					getSharedPreferences(contextRef.get()).
					getBoolean(keyCallProximityLock, true);
			if(!callProximityLockEnabled) {
				Ln.d("fc_wakelock", "Proximity enbled: %b", callProximityLockEnabled);
				WakeLockManager.getInstance().acquireFullWakeLock();
				return false;
			}
			
			// A lock that is already held is reused, so repeated calls do not stack acquisitions
			// on this reference-counted lock.
			boolean bAcquired = proximityWakeLock != null && proximityWakeLock.isHeld();
			if(bAcquired)			
				return true;
			
			proximityWakeLock = powerManager.newWakeLock(proximityFlag,
					"examplesdk:proximity");
			if(proximityWakeLock == null) {
				Ln.d("error", "***ProximityLock is null!");
				return false;
			}
			
			proximityWakeLock.acquire();
			Ln.d("fc_wakelock", "Proximity - aquired");
		} catch(Exception e) {
			e.printStackTrace();
		}		
		return true;		
	}
	
	public synchronized void acquireWifiLock() {
		if(!wifiEnabled) {
			Ln.d("fc_wakelock", "acquireWifi - Not used!");
			return;
		}
		if(wifiManager == null) {
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;
		}		
		
		// The previous lock is released before a new one replaces it, so the field never drops a
		// lock that is still held. With reference counting off, a single release undoes the
		// acquire.
		releaseWifiLock();
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
				"examplesdk:wifi");
		wifiLock.setReferenceCounted(false);
		wifiLock.acquire();
		Ln.d("fc_wakelock", "Wifi - aquired");
	}
	
	public synchronized void acquireWifiHighPerfLock() {
		if(!wifiEnabled) {
			Ln.d("fc_wakelock", "acquireWifiHighPref - Not used!");
			return;
		}
		
		if(wifiManager == null) {
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;
		}		
		
		releaseWifiHighPerfLock();
		// Uses the high-performance mode when the reflected constant was found, otherwise
		// WIFI_MODE_FULL.
		wifiHighPerfLock = wifiManager.createWifiLock(getWifiLockMode(true),
				"examplesdk:wifihighpref");
		wifiHighPerfLock.setReferenceCounted(false);
		wifiHighPerfLock.acquire();
		Ln.d("fc_wakelock", "WifiHighPref - aquired");
	}
	
	/**
	 * Releases the full, partial, bright and plain Wi-Fi locks. The proximity and high-performance
	 * Wi-Fi locks stay as they are and need their own release calls.
	 */
	public synchronized void releaseAll() {
		if(powerManager == null) {
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;
		}
		
		releaseFullWakeLock();
		releasePartialWakeLock();
		releaseBrightWakeLock();		
		releaseWifiLock();
	}
	
	public synchronized void releaseBrightWakeLock() {		
		if(powerManager == null) {
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;
		}
		
		boolean bAquired = brightWakeLock != null;
		if(bAquired) {
			brightWakeLock.release();
			brightWakeLock = null;
			Ln.d("fc_wakelock", "Brignt - released");
		}						
	}
	
	public synchronized void releaseFullWakeLock() {		
		if(powerManager == null) {
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;
		}

		boolean bAquired = fullWakeLock != null;		
		if(bAquired) {
			fullWakeLock.release();
			fullWakeLock = null;
			Ln.d("fc_wakelock", "Full - released");
		}			
	}
	
	public synchronized void releasePartialWakeLock() {
		if(powerManager == null) {
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;
		}

		boolean bAquired = partialWakeLock != null;
		if(bAquired) {
			partialWakeLock.release();
			partialWakeLock = null;
			Ln.d("fc_wakelock", "Partial - released");
		}				
	}
	
	public synchronized void releaseProximityWakeLock() {	
		
		if(powerManager == null) {
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;
		}

		// Without proximity support no proximity lock can have been created, so there is nothing
		// to release.
		if(proximityFlag == null)
			return;
		
		boolean isHeld = proximityWakeLock != null;
		if(isHeld) {
			proximityWakeLock.release();
			proximityWakeLock = null;
			Ln.d("fc_wakelock", "Proximity - released");
		}			
	}
	
	public synchronized void releaseWifiLock() {
		if(wifiManager == null) {
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;
		}		
		
		if(wifiLock != null) {
			wifiLock.release();
			wifiLock = null;
			Ln.d("fc_wakelock", "Wifi - released");
		}						
	}
	
	public synchronized void releaseWifiHighPerfLock() {
		if(wifiManager == null) {
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;
		}		
		
		if(wifiHighPerfLock != null) {
			wifiHighPerfLock.release();
			wifiHighPerfLock = null;
			Ln.d("fc_wakelock", "HighPref - released");
		}						
	}
	
	/**
	 * The timeout is in milliseconds, and a value of 0 or less holds the lock until it is
	 * released. A lock still held is left as it is, including its timeout, while one whose timeout
	 * has expired is replaced by a new lock.
	 */
	public synchronized void acquirePartialWakeLock(long timeout) {
		if(powerManager == null) {
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;
		}		
		
		boolean bAquired = partialWakeLock != null && partialWakeLock.isHeld();
		if(bAquired) return;
		
		partialWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"examplesdk:partial");
		partialWakeLock.setReferenceCounted(false);
		
		if(timeout > 0) 
			partialWakeLock.acquire(timeout);
		else 
			partialWakeLock.acquire();
		
		Ln.d("fc_wakelock", "Partial - aquired");
	}
	
	
	
	public synchronized void acquireFullWakeLock() {
		if(powerManager == null) {
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;
		}
		
		// -1 means no timeout.
		acquireFullWakeLock(-1);
	}
	
	private int getWifiLockMode(boolean softAP) {
		try {
			int wifiHighPerf = getWifiHighPerfMode();
			// softAP false always gives WIFI_MODE_FULL, and a cached value of -1 also falls back
			// to WIFI_MODE_FULL.
			return softAP && wifiHighPerf >= 0 ? wifiHighPerf : WifiManager.WIFI_MODE_FULL;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return WifiManager.WIFI_MODE_FULL;
	}
	
	/**
	 * The lock is always released and recreated, so each call restarts any timeout.
	 * ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time instead of only keeping an already
	 * lit screen on.
	 */
	public synchronized void acquireFullWakeLock(long timeout) {
		if(powerManager == null) {
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;
		}
		
		releaseFullWakeLock();
		
		int flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | 
				PowerManager.ACQUIRE_CAUSES_WAKEUP;
		fullWakeLock = powerManager.newWakeLock(flags,
				"examplesdk:full");
		fullWakeLock.setReferenceCounted(false);
		
		if(timeout > 0) {
			if(!fullWakeLock.isHeld())
				fullWakeLock.acquire(timeout);
		}
		else {
			fullWakeLock.acquire();
		}
		Ln.d("fc_wakelock", "Full - aquired");
		
	}
}
