package com.belmevia.sdk.pub.video;

/**
 * Receives the faces an IFaceDetectionProvider found.
 */
public interface IFaceDetectionListener<T> {
	void onFaceDetection(T result);
}
