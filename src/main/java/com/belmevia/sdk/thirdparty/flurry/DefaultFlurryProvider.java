/*
 * Adapts the Flurry analytics agent to IFlurry. A static, lazily filled Boolean records whether
 * the agent class can be loaded. Every forwarding method checks that flag and also needs an id
 * stored by init, so calls made before init, or in a build without the library, are dropped
 * without notice. init builds the agent with verbose logging. The other methods pass sessions,
 * errors and events to the agent's static methods.
 */
package com.belmevia.sdk.thirdparty.flurry;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.flurry.android.FlurryAgent;

import java.util.Map;

public class DefaultFlurryProvider implements IFlurry {

	// ------------------------------------------------------------------------------------------------------
	// PRIVATE
	// ------------------------------------------------------------------------------------------------------
	private String _id;
	/**
	 * Null until the first isFlurryAvailable call, then true or false. Because the field is
	 * static, every instance shares the one answer.
	 */
	private static Boolean __isFlurryAvailable;

	// ------------------------------------------------------------------------------------------------------
	// PUBLIC
	// ------------------------------------------------------------------------------------------------------
	public static boolean isFlurryAvailable() {
		// A filled cache returns early, so the class probe and the setup below are skipped on
		// later calls.
		if (__isFlurryAvailable != null) {
			return __isFlurryAvailable;
		}
		try {
			// Probes for the agent class by name, so a missing library shows up here as a caught
			// exception and not at the first FlurryAgent call.
			Class.forName("com.flurry.android.FlurryAgent");
			__isFlurryAvailable = true;
		}
		catch (Exception e) {
			e.printStackTrace();
			__isFlurryAvailable = false;
		}
		Ln.d("fc_flurry", "DefaultFlurryProvider - Flurry available: %b", __isFlurryAvailable);
		
		// This setup (logging itself is switched on by init) runs only on the call that fills the cache, so it happens at most
		// once per process.
		if (__isFlurryAvailable) {
			Ln.d("fc_flurry", "DefaultFlurryProvider.isFlurryAvailable() - enabling logging");
			// init checks availability before it builds the agent, so this setting always comes
			// before any build.
			FlurryAgent.setReportLocation(false);

		}
		return __isFlurryAvailable;
	}
	
	// ------------------------------------------------------------------------------------------------------
	// PRIVATE
	// ------------------------------------------------------------------------------------------------------
	private boolean isInitialized() {
		// Gates every forwarding method: until init stores an id that StringUtil2 does not count
		// as empty, calls return at once.
		return !StringUtil2.isEmpty(_id);
	}
	
	// ------------------------------------------------------------------------------------------------------
	// IFlurry
	// ------------------------------------------------------------------------------------------------------
	@Override
	public boolean init(Context _context, String id) {
		Ln.d("fc_flurry", "DefaultFlurryProvider.init() - id: %s", id);
		// Returning false keeps Flurry.initID from marking itself initialized or subscribing to
		// bus events, and _id keeps its previous value.
		if (id == null) {
			Ln.w("fc_flurry", "* * * Warning: DefaultFlurryProvider.init() - affilliate info not ready yet.");
			return false;
		}
		// The id is stored even when the library is absent, and true is still returned; the
		// availability guard then stops the later calls.
		this._id = id;
		if (isFlurryAvailable()) {
			// Each successful init builds the agent again with the given context and the stored
			// id.
			new FlurryAgent.Builder().withLogEnabled(true).withLogLevel(Log.VERBOSE).build(_context, _id);
		}

		return true;
	}
	
	@Override
	public void onEndSession(Context context) {
		// Availability is tested before the id, so no FlurryAgent method is reached when the class
		// is missing.
		if(! isFlurryAvailable() || !isInitialized()) {
			return;
		}
		
		Log.d("fc_flurry", "endSession()");
		FlurryAgent.onEndSession(context);

	}
	
	@Override
	public void onError(String errorId, String message, String errorClass) {
		if(! isFlurryAvailable() || !isInitialized()) {
			return;
		}
		
		// Error and event calls catch and print any exception from the agent, so analytics
		// failures never reach the caller; the two session calls are not wrapped.
		try {
			Ln.d("fc_flurry", "DefaultFlurryProvider.onEvent() - errid: %s, message: %s, class: %s", errorId, message, errorClass);
			FlurryAgent.onError(errorId, message, errorClass);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onEvent(String event, Map<String, String> params) {
		if(! isFlurryAvailable() || !isInitialized()) {
			return;
		}
		
		try {
			Ln.d("fc_flurry", "DefaultFlurryProvider.onEvent() - event: %s, params: %s", event, params);
			FlurryAgent.logEvent(event, params);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void onStartSession(Context context, String id) {
		if(! isFlurryAvailable() || !isInitialized()) {
			return;
		}
		
		Ln.d("fc_flurry", "DefaultFlurryProvider.onStartSession() - id: %s", id);
				
		// The agent starts the session for the id given to init; the id passed in is only logged.
		FlurryAgent.onStartSession(context);
		
	}
	
	@Override
	public void onEvent(String evt) {
		if(! isFlurryAvailable() || !isInitialized()) {
			return;
		}
		
		try {
			Ln.d("fc_flurry", "DefaultFlurryProvider.onEvent() - evt: %s", evt);
			FlurryAgent.logEvent(evt);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.thirdparty.flurry.IFlurry#showBanner(android.content.Context, java.lang.String, java.lang.String, android.view.ViewGroup)
	 */
	@Override
	public void showBanner(Context context, String mediatorId, String name, ViewGroup adsPlaceHolder) {
	}
	
	@Override
	public void showInterstitial(Context context, String id) {
	}
}
