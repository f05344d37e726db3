package com.belmevia.sdk.pub.video;

/**
 * Finds faces in a preview frame; null when none were found.
 */
public interface IFaceDetectionProvider<T> {
	T detectFaces(byte[] data, CamOrientation orientation, int width, int height);
}
