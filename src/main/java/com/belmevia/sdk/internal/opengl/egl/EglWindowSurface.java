package com.belmevia.sdk.internal.opengl.egl;

import android.opengl.EGL14;

/**
 * An on-screen surface drawing into a window object (Surface, SurfaceTexture or SurfaceHolder).
 */
public class EglWindowSurface extends EglSurface {
	public EglWindowSurface(EglContext eglContext, Object window) {
		super(eglContext, EGL14.eglCreateWindowSurface(eglContext.display, eglContext.config, window,
				new int[] { EGL14.EGL_NONE }, 0));
	}

	public boolean swapBuffers() {
		return EGL14.eglSwapBuffers(eglContext.display, surface);
	}
}
