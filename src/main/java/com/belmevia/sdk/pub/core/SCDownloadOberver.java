/*
 * Keeps the latest download or upload event for each transfer key, so a view can ask get() for a
 * transfer's last known state, such as its progress, instead of waiting for the next event. Events
 * arrive only after subscribe(). Both kinds share one map, so a download and an upload with equal
 * keys overwrite each other.
 */
package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCBaseTransferEvent;
import com.belmevia.sdk.pub.eventbus.events.SCDownloadEvent;
import com.belmevia.sdk.pub.eventbus.events.SCUploadEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.storage.Cache;

import java.util.Collections;
import java.util.Map;

public class SCDownloadOberver {
	private static SCDownloadOberver __instance = new SCDownloadOberver();
	
	public static SCDownloadOberver instance() { return __instance; }
	
	/**
	 * Wrapped as a synchronized map because get() and clear() are not synchronized methods and may
	 * be called from other threads.
	 */
	private Map<String, SCBaseTransferEvent> _cache = Collections.synchronizedMap(new Cache<String, SCBaseTransferEvent>(256));
	
	private SCDownloadOberver() {}
	
	public void clear() {
		_cache.clear();
	}
	
	public SCBaseTransferEvent get(String key) {
		return _cache.get(key);
	}
	
	public void subscribe() {
		SCCoreFacade.instance().subscribe(this);
	}
	
	public void unsubscribe() {
		SCCoreFacade.instance().unsubscribe(this);
	}

    @SCEventCallback
    private synchronized void onEvent(SCDownloadEvent evt) {
        _cache.put(evt.getKey(), evt);
    }

    @SCEventCallback
    private synchronized void onEvent(SCUploadEvent evt) {
        _cache.put(evt.getKey(), evt);
    }
}
