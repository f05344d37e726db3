/*
 * Caches texture ids by resolution, so loading the same width and height again returns the first
 * id instead of calling the superclass loader.
 */
package com.belmevia.sdk.video.gl;

import android.content.Context;

import com.belmevia.sdk.pub.common.SCResolution;

import java.util.TreeMap;

public class ResolutionCachedLayout extends GlTextureRectangle {
	private final TreeMap<SCResolution, Integer> resolutionCache;

	public ResolutionCachedLayout(int res, TreeMap<SCResolution, Integer> cache){
		super(res);
		// A passed-in map is used directly, so layouts given the same map share entries; null gets
		// a private map.
		resolutionCache = cache == null ? new TreeMap<SCResolution, Integer>() : cache;
	}
	
	@Override
	protected int loadTexture(final Context context, int resWidth, int resHeight){
		SCResolution res = new SCResolution(resWidth, resHeight);
		// Lookup uses SCResolution's natural ordering, since the TreeMap has no comparator.
		Integer key = resolutionCache.get(res);
		
		if(key != null)
			return key;
		
		int textureId = super.loadTexture(context, resWidth, resHeight);
		resolutionCache.put(res, textureId);
		
		return textureId;
	}
	
	
}
