/*
 * Keeps one mutable State behind the shared instance. Setters change that state in place, mark the
 * Observable as changed and notify observers only when asked to. applyState() and
 * applyStateSmoothly() blend an incoming State into the held one instead of replacing it, so the
 * held State and its resolution objects remain the same objects across updates.
 */
package com.belmevia.sdk.lib.util.camerastate;

import com.belmevia.sdk.lib.common.ScaleMode;
import com.belmevia.sdk.pub.common.SCResolution;

import java.util.Observable;

/**
 *
 * Holds and manages global camera settings, shared via getInstance(). Holds
 * also the last values for saturation,brightness, etc. In order to support
 * continuous transitions those values will tween from the current value to the
 * newly selected one.
 *
 */
public class CameraSettings extends Observable {

	private final State state = new State();
	private static CameraSettings instance = new CameraSettings();

	/**
	 * setChanged() runs even when notify is false, so a later public notifyObservers() call by any
	 * caller still delivers the pending change.
	 */
	private void notifyChanged(boolean notify) {
		setChanged();
		if (notify)
			notifyObservers();
	}

	public static CameraSettings getInstance() {
		return instance;
	}

	/**
	 * mode and cameraId keep their values; only the numeric values and both resolutions are set to
	 * zero.
	 */
	public void reset(boolean notify) {
		this.state.reset();
		notifyChanged(notify);
	}

	public float getSaturation() {
		return this.state.saturation;
	}

	public float getRotation() {
		return this.state.rotation;
	}

	public float getHue() {
		return this.state.hue;
	}

	public float getBrightness() {
		return this.state.brightness;
	}

	public float getSharpness() {
		return this.state.sharpness;
	}

	public SCResolution getResolution() {
		return this.state.resolution;
	}

	public SCResolution getPreviewResolution() {
		return this.state.previewResolution;
	}

	public float getContrast() {
		return this.state.contrast;
	}

	public void applyState(State state, boolean notify) {
		// Weight 0.7 keeps 70% of each current value and takes 30% of the new one.
		applyStateSmoothly(state, 0.7f, notify);
	}

	public void applyStateSmoothly(State state, float transitionScalar, boolean notify) {
		this.state.blendFrom(state, transitionScalar);
		notifyChanged(notify);
	}

	public ScaleMode getMode() {
		return this.state.mode;
	}

	public void setResolution(int width, int height, boolean notify) {
		SCResolution res = this.state.resolution;

		// Equal dimensions return early without marking a change, so observers hear nothing.
		if (res.width != width || res.height != height) {
			res.width = width;
			res.height = height;
		} else {
			return;
		}

		notifyChanged(notify);
	}

	public void setCameraId(int idx, boolean notify) {
		if (state.cameraId == idx) {
			return;
		}

		state.cameraId = idx;
		notifyChanged(notify);
	}

	public static class State {
		public float hue;
		public float brightness;
		public float contrast;
		public float saturation;
		public float sharpness;
		public float rotation;
		public ScaleMode mode = ScaleMode.None;
		public SCResolution resolution = new SCResolution();
		public SCResolution previewResolution = new SCResolution();
		public int cameraId;

		public State() {
			super();
		}

		public void reset() {
			hue = 0.0f;
			brightness = 0.0f;
			contrast = 0.0f;
			saturation = 0.0f;
			sharpness = 0.0f;

			resolution.width = 0;
			resolution.height = 0;

			previewResolution.width = 0;
			previewResolution.height = 0;

			rotation = 0.0f;
		}

		/**
		 * Hue, brightness, contrast and saturation are blended with the given scalar. Sharpness
		 * always uses 0.2, so it moves 80% of the way to the new value. Mode, rotation and both
		 * resolutions are copied outright, and cameraId is not taken from other.
		 */
		public void blendFrom(State other, float transitionScalar) {
			mode = other.mode;
			hue = lerp(this.hue, other.hue, transitionScalar);
			brightness = lerp(this.brightness, other.brightness, transitionScalar);
			contrast = lerp(this.contrast, other.contrast, transitionScalar);
			saturation = lerp(this.saturation, other.saturation, transitionScalar);
			sharpness = lerp(this.sharpness, other.sharpness, 0.2f);
			rotation = other.rotation;
			resolution.width = other.resolution.width;
			resolution.height = other.resolution.height;
			previewResolution.width = other.previewResolution.width;
			previewResolution.height = other.previewResolution.height;
		}

		/**
		 * The weight applies to the current value: a=1, b=0 and weight 0.7 give 0.7. Weight 1
		 * keeps a, and weight 0 jumps to b.
		 */
		private static float lerp(float a, float b, float weight) {
			return a * weight + b * (1.0f - weight);
		}
	}
}
