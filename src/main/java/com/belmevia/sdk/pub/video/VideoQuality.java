package com.belmevia.sdk.pub.video;

import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCResolutionList;
import com.belmevia.sdk.pub.eventbus.events.SCVideoQualityChangeEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

/**
 * The encoder settings of the outgoing video: resolution index, frame rate, bitrate and max
 * quantizer. A change asked for with notify/immediate set posts an SCVideoQualityChangeEvent with
 * the mask of what changed. The bitrate of a resolution is its pixel count times a scale: the small
 * scale up to 320x240, the medium scale up to 640x480, else the default scale; steps move it by a
 * tenth of that, between a quarter and twice of it.
 */
public class VideoQuality {
	private static final long SMALL_AREA = 320 * 240, MEDIUM_AREA = 640 * 480;

	private final SCResolutionList _resolutions;
	private final int _minFps, _maxFps;
	private final float _smallScale, _mediumScale, _defaultScale;
	private int _resolution;
	private int _framerate;
	private int _bitrate;
	private int _maxQuantizer = 54;

	public VideoQuality(SCResolutionList resolutions, int resolutionIdx, int minFps, int maxFps, int fps,
			float smallScale, float mediumScale, float defaultScale) {
		_resolutions = resolutions;
		_minFps = minFps;
		_maxFps = Math.max(minFps, maxFps);
		_smallScale = smallScale;
		_mediumScale = mediumScale;
		_defaultScale = defaultScale;
		_framerate = clamp(fps, _minFps, _maxFps);
		_resolution = clamp(resolutionIdx, 0, Math.max(0, resolutions.size() - 1));
		_bitrate = baseBitrate();
	}

	public SCResolutionList getResolutions() {
		return _resolutions;
	}

	public int getResolution() {
		return _resolution;
	}

	public SCResolution getResolution(int idx) {
		return idx >= 0 && idx < _resolutions.size() ? _resolutions.get(idx) : null;
	}

	public int getFramerate() {
		return _framerate;
	}

	public int getBitrate() {
		return _bitrate;
	}

	public int getMaxQuantizer() {
		return _maxQuantizer;
	}

	public void increaseBitrate(boolean notify) {
		setTargetBitrate(_bitrate + baseBitrate() / 10, notify);
	}

	public void decreaseBitrate(boolean notify) {
		setTargetBitrate(_bitrate - baseBitrate() / 10, notify);
	}

	public void increaseResolution(boolean notify) {
		setResolution(_resolutions.increaseResolutionIndex(_resolution), true, notify);
	}

	public void decreaseResolution(boolean notify) {
		setResolution(_resolutions.decreaseResolutionIndex(_resolution), true, notify);
	}

	/**
	 * With reset, the bitrate goes back to the base bitrate of the new resolution.
	 */
	public void setResolution(int idx, boolean reset) {
		setResolution(idx, reset, true);
	}

	public void setTargetBitrate(int rate, boolean immediate) {
		final int base = baseBitrate();
		_bitrate = clamp(rate, base / 4, base * 2);
		post(SCVideoQualityChangeEvent.CHANGED_BITRATE, immediate);
	}

	public void setFramerate(int fps, boolean immediate) {
		_framerate = clamp(fps, _minFps, _maxFps);
		post(SCVideoQualityChangeEvent.CHANGED_FRAMERATE, immediate);
	}

	public void setMaxQuantizer(int qnt, boolean immediate) {
		_maxQuantizer = qnt;
		post(SCVideoQualityChangeEvent.CHANGED_MAX_QUANTIZER, immediate);
	}

	private void setResolution(int idx, boolean reset, boolean notify) {
		if (getResolution(idx) == null)
			return;
		_resolution = idx;
		int mask = SCVideoQualityChangeEvent.CHANGED_RESOLUTION;
		if (reset) {
			_bitrate = baseBitrate();
			mask |= SCVideoQualityChangeEvent.CHANGED_BITRATE;
		}
		post(mask, notify);
	}

	private int baseBitrate() {
		final SCResolution res = getResolution(_resolution);
		if (res == null)
			return 0;
		final long area = (long) res.width * res.height;
		final float scale = area <= SMALL_AREA ? _smallScale : area <= MEDIUM_AREA ? _mediumScale : _defaultScale;
		return (int) (area * scale);
	}

	private void post(int mask, boolean notify) {
		if (notify)
			EventBus.getDefault().post(new SCVideoQualityChangeEvent(this, mask));
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	@Override
	public String toString() {
		return "VideoQuality{resolution=" + _resolution + ", framerate=" + _framerate + ", bitrate=" + _bitrate
				+ ", maxQuantizer=" + _maxQuantizer + "}";
	}
}
