/*
 * Base for tuners that wrap one GPUImage filter, with adjust turning a percentage into filter
 * parameters through range.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public abstract class SCFilterTuner<T extends GPUImageFilter> {

	public SCFilterTuner(T filter) {
		_filter = filter;
	}
	
	private T _filter;
	public abstract void adjust(int percentage);
	public T getFilter() {
		return _filter;
	}
	/**
	 * Linear interpolation, for example 25 over -1 to 1 gives -0.5; the percentage is not clamped.
	 */
	protected float range(int percentage, float start, float end) {
	    return (end - start) * percentage / 100.0f + start;
	}
	/**
	 * Integer arithmetic truncates toward zero, so results step rather than vary smoothly.
	 */
	protected int range(int percentage, int start, int end) {
	    return (end - start) * percentage / 100 + start;
	}
	

}
