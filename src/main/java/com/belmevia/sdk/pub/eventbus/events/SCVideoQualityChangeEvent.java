/*
 * Announces a new VideoQuality along with a bit mask saying which aspects changed; both can be
 * replaced through setters.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.video.VideoQuality;

public class SCVideoQualityChangeEvent extends SCBaseEvent {
	/**
	 * Each flag is a distinct power of two so they combine with |, e.g. a resolution and bitrate
	 * change gives 2 | 4 = 6, and (mask & CHANGED_BITRATE) != 0 tests one flag.
	 */
	public final static int CHANGED_FRAMERATE = 1;
	public final static int CHANGED_RESOLUTION = 2;
	public final static int CHANGED_BITRATE = 4;
	public final static int CHANGED_MAX_QUANTIZER = 8;
	
	private VideoQuality _quality;
	private int _changeMask;

	/**
	 * 
	 * @param quality
	 * @param changeMask
	 *            - bit mask of the CHANGED_* flags
	 */
	public SCVideoQualityChangeEvent(VideoQuality quality, int changeMask) {
		_quality = quality;
		// The mask is stored unchecked, so bits outside the four flags are kept as given.
		_changeMask = changeMask;
	}

	public int getChangeMask() {
		return _changeMask;
	}

	public VideoQuality getQuality() {
		return _quality;
	}

	public void setChangeMask(int changeMask) {
		_changeMask = changeMask;
	}

	public void setQuality(VideoQuality quality) {
		_quality = quality;
	}

	public String toString() {
		return new StringBuffer("SCVideoQualityChangeEvent{")
		        .append("_quality=")
		        .append(_quality)
		        .append(", _changeMask=")
		        .append(_changeMask)
		        .append('}')
		        .toString();
	}

}
