/*
 * Maps features to the sets of auth keys allowed to use them, filled once in the private
 * constructor of a shared instance. isWhitelisted returns false for a null feature or a key that
 * am.c rejects, and otherwise checks the feature's set. Because the class is itself a HashMap,
 * anything put into the shared instance changes every later answer.
 */
package com.belmevia.sdk.core.management.affiliate.data;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.q.f.am;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class C2CallFeatureWhitelist extends HashMap<C2CallFeature, Set<String>> {
	
	/**
	 * Created during class initialization, so the map is filled before instance() can return it.
	 */
	private static final C2CallFeatureWhitelist __instance = new C2CallFeatureWhitelist();
	
	public static final C2CallFeatureWhitelist instance() {
		return __instance;
	}
	
	private C2CallFeatureWhitelist() {
		addScreenSharing();
		addAudioRecording();
		addGPUImage();
	}
	
	private void addGPUImage() {
		Set<String> authkeys =  new HashSet<String>();
		authkeys.add("AUTHKEY_PLACEHOLDER_3");
		authkeys.add("AUTHKEY_PLACEHOLDER_2");
		
		put(C2CallFeature.GPUImage, authkeys);
	}
	
	private void addScreenSharing() {
		Set<String> authkeys =  new HashSet<String>();
		authkeys.add("AUTHKEY_PLACEHOLDER_1");
		authkeys.add("AUTHKEY_PLACEHOLDER_2");
		authkeys.add("AUTHKEY_PLACEHOLDER_4");
		
		put(C2CallFeature.ScreenSharing, authkeys);
	}
	
	private void addAudioRecording() {
		Set<String> authkeys =  new HashSet<String>();
		authkeys.add("AUTHKEY_PLACEHOLDER_1");
		authkeys.add("AUTHKEY_PLACEHOLDER_3");
		
		put(C2CallFeature.ScreenSharing, authkeys);
	}
	
	public boolean isWhitelisted(C2CallFeature feature, String authkey)  {
		Ln.d("fc_tmp", "C2CallFeatureWhitelist.isWhiteListed() - %s / %s ...", feature, authkey);
		
		if(feature == null || am.c(authkey))
			return false;
		
		// A feature with no entry gives null here instead of an empty set.
		Set<String> authkeyWhitelist = get(feature);
		
		// features without a whitelist are open to every authkey
		boolean isWhiteListed = authkeyWhitelist == null || authkeyWhitelist.contains(authkey);
		Ln.d("fc_tmp", "C2CallFeatureWhitelist.isWhiteListed() - %s / %s -> %b", feature, authkey, isWhiteListed);
		
		return isWhiteListed;
	}
}
