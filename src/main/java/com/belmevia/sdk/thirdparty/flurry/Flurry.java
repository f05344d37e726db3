/*
 * Static facade that the SDK calls for analytics. initID reads the Flurry key from
 * AffiliateManager and hands it to one DefaultFlurryProvider. If that succeeds, initID marks the
 * facade initialized and subscribes, once only, a listener that turns SCFlurryEvent bus posts into
 * onEvent calls. Most entry points return until initialized is set and skip their work when
 * FeatureFlags.analyticsEnabled is off. onStartSession needs __id to be already set and then runs
 * initID again itself.
 */
package com.belmevia.sdk.thirdparty.flurry;

import android.content.Context;
import android.view.ViewGroup;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.affiliate2.AdSpaceConfig;
import com.belmevia.sdk.ad.manager.AdNetworkType;
import com.belmevia.sdk.ad.manager.AdSpaceType;
import com.belmevia.sdk.internal.config.FeatureFlags;
import com.belmevia.sdk.lib.util.device.StackTraceUtil;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.pub.SCFlurryEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

import java.util.HashMap;
import java.util.Map;

public class Flurry {

	/**
	 * The only provider behind every static method; replacing it redirects all calls.
	 */
	private static IFlurry __instance = new DefaultFlurryProvider();
	private static Object __pubEventListener = new Object() {
		@SCEventCallback(threadMode = SCThreadMode.PostThread)
		private void onEvent(SCFlurryEvent evt) {
			Ln.d("c2app", "Flurry.onEvent() - evt: %s", evt);			
			// Bus events take the same guarded path as direct calls, so they are dropped until
			// initID succeeds or while analytics are disabled.
			Flurry.onEvent(evt.getName(), evt.getParams());
		};
		
	};
	
	/**
	 * Lock used only around the subscribe step below.
	 */
	private static String mutex = "Mutex";
	private static boolean subscribed = false;
	private static boolean initialized = false;
	private static String __id;
	/**
	 * Sessions started minus sessions ended; it appears only in log lines.
	 */
	private static int __startEndCount = 0;
	
	public static void initID() {
		AffiliateManager affiliateMgr = AffiliateManager.getInstance();
		if(affiliateMgr.hasSetting(AdNetworkType.ADN_FLURRY)) {
			// __id keeps its earlier value when no setting exists, so a key read once survives
			// later calls.
			__id = AffiliateManager.getInstance().getSetting(AdNetworkType.ADN_FLURRY, "YOUR_FLURRY_API_KEY");
		}
		
		// The assignment inside the condition stores init's result, so a failed init, such as one
		// with a null id, also clears an earlier true.
		if ((initialized = __instance.init(C2CallSdk.context(), __id))) {
			// Checking under the lock means that concurrent successful inits subscribe the
			// listener only once.
			synchronized (mutex) {
				if (!subscribed) {
					subscribed = true;
					SCCoreFacade.instance().subscribe(__pubEventListener);
				}
			}
		}
	}

	public static void onEndSession(Context context) {
		if(!initialized) {
			return;
		}
		if(FeatureFlags.analyticsEnabled) {
			__instance.onEndSession(context);
			Ln.d("fc_flurry", "Flurry.onEndSession() - %d", --__startEndCount);
		}
	}
	
	public static void onError(String errorId, String message, String errorClass) {
		if(!initialized) {
			return;
		}
		Ln.d("fc_tmp", "Flurry.onError() - %s");
		try {
			if (FeatureFlags.analyticsEnabled) {
					__instance.onError(errorId, message, errorClass);
				}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static void onEvent(FlurryEventType evt, String key, String value) {
		if(!initialized) {
			return;
		}
		try {
			if (FeatureFlags.analyticsEnabled) {
				// Wraps the single key/value pair in a new map for the provider's map-based
				// onEvent.
				Map<String, String> map = new HashMap<String, String>();
				map.put(key, value);				
				__instance.onEvent(evt.value(), map);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static void onStartSession(Context context) {
		// Unlike the other entry points this does not check initialized, because this method is
		// what calls initID.
		if(!DefaultFlurryProvider.isFlurryAvailable()) {
			return;
		}
		boolean isReady = AffiliateManager.getInstance().hasSetting(AdNetworkType.ADN_FLURRY);
		Ln.d("fc_flurry", "Flurry.onStartSession() - id: %s, isReady: %b", __id, isReady);
		// __id is set only by initID, so no session starts until an earlier initID call has read
		// the key.
		if(__id != null && isReady) {
			if (FeatureFlags.analyticsEnabled) {
				initID();
				__instance.onStartSession(context, __id);
				Ln.d("fc_flurry", "Flurry.onStartSession() - %d", ++__startEndCount);
			}
		}
		
	}
	
	public static void onUnhandledException(Throwable ex) {
		if(ex == null)
			return;
		
		try {
			String stackTrace = StackTraceUtil.formatStackTrace(ex.getStackTrace(), 0, "com.belmevia");
			// The debug flag picks the error id, so debug crashes are reported apart from release
			// ones.
			String errorType = C2CallSdk.instance().isDebug() ? "DebugCrash" : "Crash";
			String errorClass = ex.getClass().getName();
			// Goes through onError, so crashes are reported only when the facade is initialized
			// and analytics are enabled.
			onError(errorType, stackTrace, errorClass);
			Ln.d("fc_flurry" , "onUnhandledException() - %s / %s", errorClass, stackTrace);
		}
		catch (Exception e2) {
			e2.printStackTrace();
		}				

	}
	
	public static void showBanner(Context context, AdSpaceConfig info, ViewGroup adsPlaceHolder) {
		if(!initialized) {
			return;
		}
		// The space config's type is passed as the provider's mediator id argument.
		__instance.showBanner(context, info.getType(), info.getName(), adsPlaceHolder);
	}
	
	public static void showInterstitial(Context context, AdSpaceType spaceType) {
		if(!initialized) {
			return;
		}
		__instance.showInterstitial(context, spaceType.getSpaceName());
	}
	
	public static void onEvent(String event, Map<String, String> params) {
		if(!initialized) {
			return;
		}
		try {
			if (FeatureFlags.analyticsEnabled) {
				__instance.onEvent(event, params);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static void onEvent(FlurryEventType evt) {
		if(!initialized) {
			return;
		}
		try {
			if (FeatureFlags.analyticsEnabled) {
				__instance.onEvent(evt.value());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
}
