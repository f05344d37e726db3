/*
 * Initializes the default EGL display and picks one config with 8-bit RGBA that works for window
 * and pbuffer surfaces. On it, it creates a context of the requested client version, shared with
 * sharedContext when that is not null. EglSurface uses the package fields display, config and
 * context to create surfaces and make them current. release() unbinds any current context,
 * destroys this one, releases the thread's EGL state and terminates the display.
 */
package com.belmevia.sdk.internal.opengl.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * An EGL display with a GL ES context of the given client version, optionally sharing with
 * another context.
 */
public class EglContext {
	final EGLDisplay display;
	final EGLConfig config;
	final EGLContext context;

	public EglContext(EGLContext sharedContext, int version) {
		display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] v = new int[2];
		// eglInitialize writes the EGL major version into v[0] and the minor version into v[1].
		if (!EGL14.eglInitialize(display, v, 0, v, 1))
			throw new RuntimeException("unable to initialize EGL14");
		int[] attribs = { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, version >= 2 ? EGL14.EGL_OPENGL_ES2_BIT : 1,
				EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		// Only one config is requested; a count below 1 means no config matched the attributes.
		if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] < 1)
			throw new RuntimeException("unable to find an EGL config for version " + version);
		config = configs[0];
		context = EGL14.eglCreateContext(display, config, sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext,
				new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL14.EGL_NONE }, 0);
		if (context == null || context == EGL14.EGL_NO_CONTEXT)
			throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
	}

	public String queryString(int name) {
		return EGL14.eglQueryString(display, name);
	}

	public void release() {
		EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
		EGL14.eglDestroyContext(display, context);
		EGL14.eglReleaseThread();
		EGL14.eglTerminate(display);
	}
}
