/*
 * Sets a GLSurfaceView's EGL context client version through a method looked up once at class load.
 */
package com.belmevia.sdk.hardware;

import android.opengl.GLSurfaceView;

import com.belmevia.sdk.reflect.ReflectionUtils;

import java.lang.reflect.Method;

public class GLSurfaceViewReflector extends ReflectionUtils {
	
	private static Method setEglContextClientVersionMethod;
	
	static {
		setEglContextClientVersionMethod = findMethod(GLSurfaceView.class, "setEGLContextClientVersion", int.class);	
	}
	
	/**
	 * A missing method makes this a logged no-op.
	 */
	public static void setEglContextClientVersion(GLSurfaceView view, int version){
		invokeMethod(setEglContextClientVersionMethod, view, version);
	}
	
}
