/*
 * Applies a filter of type T to raw frame bytes of a given width and height, with rotation and
 * flip settings, init and destroy calls, and a default filter factory.
 */
package com.belmevia.sdk.pub.core;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

public interface IVideoFilterHandler<T> {
	void init();

	void setFilter(T filter);
	
	boolean filter(byte[] data, int width, int height);
	void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical);

	void destroy();

	T createDefaultFilter();
}
