/*
 * Shared Cache of String keys and values, constructed with size 10; the public constructor still
 * allows separate instances.
 */
package com.belmevia.sdk.thirdparty.gcm;

import com.belmevia.sdk.pub.storage.Cache;

/**
 * Cache for the last GCM push uids.
 */
public class PushUidCache extends Cache<String, String> {
	
	private static final long serialVersionUID = -3324751270185931185L;
	
	private static final PushUidCache __instance = new PushUidCache(10);
	
	public PushUidCache(int maxSize){
		super(maxSize);
	}
	
	public static final PushUidCache instance(){
		return __instance;
	}

}
