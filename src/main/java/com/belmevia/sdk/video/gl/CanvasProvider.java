/*
 * Exposes a GlVideoCanvas to callers through one getter.
 */
package com.belmevia.sdk.video.gl;

public interface CanvasProvider {
	GlVideoCanvas getCanvas();
}
