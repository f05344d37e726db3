/*
 * Wraps an EGL surface of an EglContext. The public constructor creates a pbuffer of width x
 * height. Subclasses pass their own surface to the protected constructor, which throws with the
 * EGL error code when creation failed. makeCurrent binds the surface for both drawing and reading
 * with the context.
 */
package com.belmevia.sdk.internal.opengl.egl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * An off-screen (pbuffer) surface of the given size on an EglContext.
 */
public class EglSurface {
	protected final EglContext eglContext;
	protected final EGLSurface surface;

	public EglSurface(EglContext eglContext, int width, int height) {
		this(eglContext, EGL14.eglCreatePbufferSurface(eglContext.display, eglContext.config,
				new int[] { EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE }, 0));
	}

	protected EglSurface(EglContext eglContext, EGLSurface surface) {
		if (surface == null || surface == EGL14.EGL_NO_SURFACE)
			throw new RuntimeException("surface creation failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
		this.eglContext = eglContext;
		this.surface = surface;
	}

	public void makeCurrent() {
		if (!EGL14.eglMakeCurrent(eglContext.display, surface, surface, eglContext.context))
			throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
	}

	public void release() {
		EGL14.eglDestroySurface(eglContext.display, surface);
	}
}
