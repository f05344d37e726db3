package com.belmevia.sdk.thirdparty.amazon;

import java.util.Collection;
import java.util.HashSet;

/**
 * Set of key URLs whose S3 fetch failed. getS3Object skips those keys for the life of the process.
 */
public class AwsErrorCache extends HashSet<String>{
	private static AwsErrorCache __instance = null;
	
	private static final long serialVersionUID = 5926089978374232651L;
	
	private AwsErrorCache() {}
	
	/**
	 * Created on first call and shared by every caller.
	 */
	public static AwsErrorCache instance() {
		if(__instance == null){
			synchronized (AwsErrorCache.class){
				if(__instance == null){
					__instance = new AwsErrorCache();
				}
			}
		}
		return __instance;
	}

	private AwsErrorCache(Collection<? extends String> c) {
		super(c);
	}

	private AwsErrorCache(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	private AwsErrorCache(int initialCapacity) {
		super(initialCapacity);
	}

}
