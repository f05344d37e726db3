/*
 * Loads the native_gl library once and exposes one native pixel-read method, along with whether
 * that load worked. A load failure is caught and logged, not thrown, so callers check
 * isSuccessfullyLoaded before they call glReadPixels.
 */
package com.belmevia.lib.android.nativegl.jni;

import android.util.Log;

public class NativeGL {

	// ===========================================================
	// Singleton
	// ===========================================================
	private static NativeGL __instance = new NativeGL();
	public static NativeGL instance() { return __instance; }
	
	// ===========================================================
	// Fields
	// ===========================================================
	private boolean 						_isSuccessfullyLoaded = false;	
	private String							_loadedLibrary 			= null;
	
	
	// ===========================================================
	// Ctor
	// ===========================================================	
	private NativeGL() {
		// Catching Throwable covers an UnsatisfiedLinkError from a missing library; in that case
		// the flag stays false and _loadedLibrary stays null.
		try {
			System.loadLibrary("native_gl");
			_isSuccessfullyLoaded = true;
			_loadedLibrary = "native_gl";
			Log.d("fc_tmp", "NativeGL - Library successfully loaded: " + _loadedLibrary);
		} 
		catch(Throwable t) {
			Log.e("fc_tmp", "* * * NativeGL - Loading library failed: native_gl");
			t.printStackTrace();
		}
	}
	
	
	// ===========================================================
	// JNI access methods
	// ===========================================================
	
	public native  void glReadPixels
    (
    	int      left,
    	int      bottom,
    	int      width,
    	int      height,

    	int      format,
    	int   	 type,

    	int      data_in_ptr
    );
	 
	// ===========================================================	
	// Methods
	// ===========================================================
    public boolean isSuccessfullyLoaded() {
        return _isSuccessfullyLoaded;
    }
    public String  getLoadedLibrary() {
        return  _loadedLibrary;
    }
}
