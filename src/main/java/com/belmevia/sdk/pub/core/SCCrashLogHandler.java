/*
 * Records crash diagnostics so they survive the crash and can be read on the next launch. init()
 * must run first: it remembers the previous default handler and installs this singleton, so any
 * uncaught exception reaches uncaughtException(). That method stores a logcat dump and a device
 * report in private shared preferences, then hands the exception on. Later, check() reports
 * whether a stored log exists, getLogcat() and getDeviceInfo() read it back, and clear() wipes the
 * preferences.
 */
package com.belmevia.sdk.pub.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.StackTraceUtil;

public class SCCrashLogHandler implements Thread.UncaughtExceptionHandler {
	
	public static final String PREFERENCES = "sc_crashlog";
	public static final String PREF_LOGCAT = "sc_logcat";
	public static final String PREF_DEVICEINFO = "sc_deviceinfo";
	/**
	 * Default handler from before init(); when it is null the crash is not forwarded.
	 */
	private Thread.UncaughtExceptionHandler _defaultHandler;
	
    private static final SCCrashLogHandler __instance = new SCCrashLogHandler();
    public static final SCCrashLogHandler instance() { return __instance; }
	
    private SCCrashLogHandler() {}
    
    /**
     * Returns false unless the sc_enable_crashlogs string resource equals "true" in any letter
     * case, so stored logs are ignored while the feature is off; otherwise returns true only when
     * a logcat entry was stored.
     */
    public boolean check() {
        String enableCrashLogs = C2CallSdk.context().getString(R.string.sc_enable_crashlogs);
        Ln.d("fc_tmp", "CrashLogHandler.check() - enableCrashLogs: %s", enableCrashLogs);
        if(!"true".equalsIgnoreCase(enableCrashLogs)) {
        	Ln.d("fc_tmp", "CrashLogHandler.check() -> ignore.");
        	return false;
        }    
		final SharedPreferences prefs = C2CallSdk.context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		final boolean ret = prefs.contains(PREF_LOGCAT);
		Ln.d("fc_tmp", "CrashLogHandler.check() -> %b", ret);
	    return ret;            	
    }
    
    public void clear() {
		final SharedPreferences prefs = C2CallSdk.context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    	if(prefs != null) {
    		prefs.edit().clear().commit();
    	}
    }
    
    public String getDeviceInfo() {
		final SharedPreferences prefs = C2CallSdk.context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    	return prefs != null ? prefs.getString(PREF_DEVICEINFO, null) : null;
    }
    
    
    public String getLogcat() {
		final SharedPreferences prefs = C2CallSdk.context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    	return prefs != null ? prefs.getString(PREF_LOGCAT, null) : null;    	
    }
    
    public void init() {
		_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
    }

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failure while capturing is only printed, so the exception still reaches the previous
		// handler below.
		try {
			Ln.e("fc_tmp", "* * * Error: CrashLogHandler.uncaughtException() - thread: %s, exception: %s\ntrace: %s", thread, ex, StackTraceUtil.stackTraceToString(ex.getStackTrace()));
			
			final String logcat = DeviceExtra.getLogcat();
			final String devinfo = DeviceExtra.getDeviceReport(C2CallSdk.context());
			final SharedPreferences prefs = C2CallSdk.context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			// commit() writes synchronously, so the data is on disk before the previous handler
			// ends the process.
			prefs.edit()
			.putString(PREF_DEVICEINFO, devinfo)
			.putString(PREF_LOGCAT, logcat).commit();
		}
		catch(Exception ex1) {
			ex1.printStackTrace();
		}
		if(_defaultHandler != null) {
			_defaultHandler.uncaughtException(thread, ex);
		}
	}
}
