/*
 * Immutable pair of an SCResolutionList and an int _idx, both final. It does not extend
 * SCBaseEvent, so it has no source.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.common.SCResolutionList;

public class SCVideoResolutionEvent {
	private final SCResolutionList _resolutions;
	private final int _idx;
	
	public SCVideoResolutionEvent(SCResolutionList resolutions, int idx) {
		_resolutions = resolutions;
		// _idx is not checked against the list here.
		_idx = idx;
	}
	
	public int getIdx() {
		return _idx;
	}
	
	public SCResolutionList getResolutions() {
		return _resolutions;
	}

	@Override
	public String toString() {
		return "SCVideoResolutionEvent [_resolutions=" + _resolutions
				+ ", _idx=" + _idx + "]";
	}
}
